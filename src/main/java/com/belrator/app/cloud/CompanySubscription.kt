package com.belrator.app.cloud

/**
 * Modo de la empresa.
 *
 * - [TRIAL] y [ACTIVE] usan todo.
 * - [GRACE] debe pago pero todavía usa todo.
 * - [SUSPENDED] sólo puede mirar. No se borra nada.
 */
enum class CompanySubscription(
    val code: String,
    val label: String,
    val explanation: String,
) {
    /**
     * The doc stores `code` and `fromCode` matches it exactly, so any difference in case or
     * spacing is read as SUSPENDED.
     */
    TRIAL(
        "PRUEBA", "En prueba",
        "Usa todo, dentro de los días de prueba.",
    ),
    ACTIVE(
        "ACTIVA", "Al día",
        "Pagó: usa todo.",
    ),
    GRACE(
        "GRACIA", "Atrasada",
        "Debe el pago pero todavía usa todo, dentro de los días de gracia.",
    ),
    /**
     * This is also the result for a null or unrecognized code in `fromCode`.
     */
    SUSPENDED(
        "SUSPENDIDA", "Suspendida",
        "Sólo puede mirar: no vende, no cobra y no cambia cuentas. No se borra nada.",
    );

    companion object {
        /**
         * Valor del doc. Lo que no reconoce se trata como [SUSPENDED]: un modo mal
         * escrito nunca deja una empresa suelta.
         */
        fun fromCode(code: String?): CompanySubscription =
            entries.firstOrNull { it.code == code } ?: SUSPENDED
    }
}
