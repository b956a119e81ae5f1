package com.belrator.app.payments

import androidx.compose.runtime.MutableState
import com.belrator.app.seatmap.PaymentMethod

/**
 * State of an in-progress payment. [method] is stored as the enum NAME string;
 * [selectedMethod] converts it back.
 */
class PaymentDraft(
    val submitted: MutableState<Boolean>,
    val amount: MutableState<String>,
    /** [PaymentMethod] name ("EFECTIVO"/"TRANSFERENCIA") — see [selectedMethod]. */
    val method: MutableState<String>,
    /** Validation/denial message shown beside the amount field. */
    val error: MutableState<String?>,
    /** Id of the receipt the payment carries; blank when there is none. */
    val receiptId: MutableState<String>,
    /** Whether collecting more than the balance due was allowed. */
    val allowOverpayment: MutableState<Boolean>,
    /** Whether a receipt may be left out. */
    val receiptOptional: Boolean = false,
) {
    /** The currently-selected payment method; falls back to cash for an unknown name. */
    val selectedMethod: PaymentMethod
        get() = runCatching { PaymentMethod.valueOf(method.value) }.getOrDefault(PaymentMethod.EFECTIVO)
}
