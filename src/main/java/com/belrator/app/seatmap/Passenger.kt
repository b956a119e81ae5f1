package com.belrator.app.seatmap

import com.belrator.app.domain.PassengerBalance

/**
 * Every edit goes through copy(), so fields without defaults must be carried over from the
 * previous instance.
 */
data class Passenger(
    val lastName: String,
    val firstName: String,
    val documentType: PassengerDocumentType,
    val documentNumber: String,
    val boardingPoint: String = "",
    val journey: PassengerJourney = PassengerJourney.ROUND_TRIP,
    // Ver [PassengerKind].
    val kind: PassengerKind = PassengerKind.ADULT,
    val responsibleAdult: String = "",
    // Menores sin asiento propio que viajan con este pasajero; cuentan como gente a bordo
    // (ver [PassengerCounts]).
    val lapMinors: List<LapMinor> = emptyList(),
    val farePrice: Long = 0,
    val advance: Long = 0,
    val paymentMethod: PaymentMethod = PaymentMethod.EFECTIVO,
    val paymentReference: String = "",
    // Usuario que registró o movió el abono visible del pasajero. Editar nombre, precio o
    // destino NO cambia quién cobró (ver [PassengerAuthorship]).
    val registeredByAccountId: String = "",
    // El registro de la persona del que viene esta compra.
    val personId: String = "",
    val phone: String = "",
    val discountAmount: Long = 0,
    val priceNote: String = "",
    // Usuario que autorizó el precio.
    val priceAuthorizedByAccountId: String = "",
    val alightingPoint: String = "",
    val paymentReceiptId: String = "",
    val purchaseId: String = "",
) {
    /**
     * A zero fare counts as courtesy only when a price note explains it. A zero fare with a blank
     * note is not courtesy.
     */
    val isCourtesy: Boolean get() = farePrice == 0L && priceNote.isNotBlank()

    /**
     * Computed on every read, so changing farePrice or advance through copy() never leaves a stale
     * balance.
     */
    val balance: Long get() = PassengerBalance.calculate(farePrice, advance)
}
