package com.belrator.app.seatmap

/** Método con el que se paga un [Passenger]. */
enum class PaymentMethod {
    /**
     * Only TRANSFERENCIA keeps paymentReference and paymentReceiptId in validate.
     */
    EFECTIVO, TRANSFERENCIA
}
