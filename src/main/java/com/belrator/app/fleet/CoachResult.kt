package com.belrator.app.fleet

/**
 * Resultado de guardar un coche: la flota nueva con el coche guardado, o
 * el motivo del rechazo.
 */
sealed interface CoachResult {
    /**
     * Carries the whole new fleet list, not only the saved coach.
     */
    data class Applied(val coaches: List<Coach>, val coach: Coach) : CoachResult
    data class Denied(val reason: CoachDenial) : CoachResult
}
