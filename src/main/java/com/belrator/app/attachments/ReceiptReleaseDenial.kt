package com.belrator.app.attachments

/**
 * Motivo por el que una liberación de espacio se rechaza.
 */
enum class ReceiptReleaseDenial {
    /** Sin autorización. */
    NOT_AUTHORIZED,

    /** Todavía no aprobada. */
    NOT_APPROVED,

    /** Todavía es demasiado pronto para liberar. */
    TOO_SOON,

    /** No hay archivos locales de ese viaje: nada por liberar. */
    NOTHING_TO_RELEASE,

    /** La exportación no pudo completarse. */
    EXPORT_FAILED,
}
