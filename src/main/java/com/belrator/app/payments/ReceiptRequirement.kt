package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.trips.TripAccessPolicy

/**
 * Cuándo se exige el comprobante de una transferencia: para los roles
 * estructurales (Gerencia/Admin) es opcional; para el resto, una
 * transferencia con importe no puede quedar sin comprobante.
 */
object ReceiptRequirement {

    /** Mensaje para cuando falta el comprobante obligatorio. */
    const val MISSING_MESSAGE: String = "Falta el comprobante de la transferencia."

    /** ¿La operación queda sin el comprobante que le hace falta? */
    fun missing(
        method: PaymentMethod,
        amount: Long,
        receiptId: String,
        optional: Boolean = false,
    ): Boolean =
        !optional && method == PaymentMethod.TRANSFERENCIA &&
            amount > 0L && receiptId.isBlank()

    /** Etiqueta del campo cuando el comprobante es obligatorio. */
    const val LABEL: String = "Comprobante (obligatorio)"

    /** El comprobante es opcional para los roles estructurales. */
    fun optionalFor(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    /** Etiqueta del campo cuando el comprobante es opcional. */
    const val OPTIONAL_LABEL: String = "Comprobante (opcional)"
    /**
     * Pass the same flag that was given to missing(). With optional true, missing() is always
     * false, so the field must not read "obligatorio". A TRANSFERENCIA of 0, or any other method,
     * never needs a receipt.
     */
    fun label(optional: Boolean): String = if (optional) OPTIONAL_LABEL else LABEL
}
