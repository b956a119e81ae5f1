package com.belrator.app.seatmap

/**
 * A qué paso pertenece cada campo, y a qué paso mandar al usuario cuando hay
 * campos con error.
 */
object SaleWizard {
    /**
     * The when has no else branch, so a new PassengerFormField will not compile until it is given
     * a step.
     */
    fun stepOf(field: PassengerFormField): SaleStep = when (field) {
        PassengerFormField.DOCUMENT_TYPE,
        PassengerFormField.DOCUMENT_NUMBER,
        PassengerFormField.LAST_NAME,
        PassengerFormField.FIRST_NAME,
        PassengerFormField.BOARDING_POINT,
        PassengerFormField.LAP_MINORS,
        PassengerFormField.PHONE,
        -> SaleStep.PASSENGER

        PassengerFormField.FARE_PRICE,
        PassengerFormField.DISCOUNT,
        PassengerFormField.PRICE_NOTE,
        -> SaleStep.TICKET

        PassengerFormField.ADVANCE,
        PassengerFormField.RECEIPT,
        -> SaleStep.PAYMENT
    }

    /** Los campos con error que viven en [step]. */
    fun invalidIn(step: SaleStep, invalid: Set<PassengerFormField>): Set<PassengerFormField> =
        invalid.filterTo(linkedSetOf()) { stepOf(it) == step }

    /** El primer paso con errores, o null si todo está bien. */
    fun firstStepWithErrors(invalid: Set<PassengerFormField>): SaleStep? =
        SaleStep.entries.firstOrNull { step -> invalid.any { stepOf(it) == step } }

    /**
     * Returns null after PAYMENT; previous returns null before PASSENGER.
     */
    fun next(step: SaleStep): SaleStep? =
        SaleStep.entries.getOrNull(step.ordinal + 1)?.takeIf { it != SaleStep.ADD_SEAT }
    fun previous(step: SaleStep): SaleStep? = SaleStep.entries.getOrNull(step.ordinal - 1)

    /** Lo que queda debiendo. Nunca negativo. */
    fun owedAfter(price: Long, paysNow: Long): Long = (price - paysNow).coerceAtLeast(0L)
}
