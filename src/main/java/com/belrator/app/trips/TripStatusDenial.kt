package com.belrator.app.trips

/**
 * Por qué una transición NO se pudo aplicar.
 */
enum class TripStatusDenial {
    /** El rol no tiene el privilegio del operativo completo. */
    NOT_AUTHORIZED,

    /** Reabrir un viaje ya aprobado es decisión del gerente. */
    REOPEN_NOT_AUTHORIZED,

    /**
     * Quien rindió un viaje no es quien lo aprueba: lo tiene que aprobar otra
     * persona.
     */
    SELF_APPROVAL,

    /** Salto que no está en la tabla de transiciones. */
    INVALID_TRANSITION,

    /** La transición apunta al estado en el que el viaje ya está. */
    ALREADY_IN_STATE,

    /** Un viaje archivado se consulta, no se opera: primero se devuelve. */
    ARCHIVED,

    /** Toda vuelta atrás exige decir por qué. */
    REASON_REQUIRED,

    /**
     * Hay transferencias del viaje sin verificar; recién resueltas el viaje
     * puede rendirse.
     */
    PENDING_TRANSFERS,

    /**
     * Hay transferencias de bultos sin verificar.
     */
    PENDING_PARCEL_TRANSFERS,

    /**
     * Hay entregas de caja sin confirmar. Quien recibe tiene que confirmarlas
     * o rechazarlas antes de rendir.
     */
    PENDING_CASH_HANDOVERS,
}
