package com.belrator.app.seatmap

/**
 * Datos capturados en el formulario de un pasajero.
 */
data class PassengerFormInput(
    val lastName: String,
    val firstName: String,
    val documentType: PassengerDocumentType?,
    val documentNumber: String,
    val boardingPoint: String = "",
    val farePrice: String = "",
    val advance: String = "",
    val paymentMethod: PaymentMethod = PaymentMethod.EFECTIVO,
    val paymentReference: String = "",
    val journey: PassengerJourney = PassengerJourney.ROUND_TRIP,
    val kind: PassengerKind = PassengerKind.ADULT,
    val responsibleAdult: String = "",
    val lapMinors: List<LapMinor> = emptyList(),
    val phone: String = "",
    val discount: String = "",
    /** Nota del precio especial, si lo hay. */
    val priceNote: String = "",
    /** Si el usuario actual puede autorizar un precio especial. */
    val canAuthorizePrice: Boolean = false,
    /** Cuenta del autor actual. */
    val authorAccountId: String = "",
    /** Datos anteriores del pasajero, si los hay. */
    val previous: Passenger? = null,
    /** Punto de bajada. */
    val alightingPoint: String = "",
    /** Referencia del comprobante de pago adjunto, si lo hay. */
    val paymentReceiptId: String = "",
    /** Si el pasajero requiere comprobante de pago. */
    val receiptRequired: Boolean = false,
)
