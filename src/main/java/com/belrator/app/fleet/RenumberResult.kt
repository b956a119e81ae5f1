package com.belrator.app.fleet

/**
 * Resultado de renumerar un coche: o se admite y trae el borrador,
 * con un aviso opcional, o se rechaza entero, con el motivo.
 */
sealed interface RenumberResult {
    /**
     * Done can still carry a notice. Rejected carries only the message, never a draft.
     */
    data class Done(
        val draft: CoachDraft,
        /** `null` si no hay aviso. */
        val notice: String?,
    ) : RenumberResult

    data class Rejected(val message: String) : RenumberResult
}
