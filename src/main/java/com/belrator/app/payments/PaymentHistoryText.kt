package com.belrator.app.payments

import com.belrator.app.layout.MomentFormat

/**
 * Human lines for the seat payment history: when a payment happened and who
 * registered it. `accountNames` maps account ids to names; absent ids show the
 * raw id.
 */
object PaymentHistoryText {
    fun whenAndWho(record: PaymentRecord, accountNames: Map<String, String>): String {
        // A blank mapped name falls back to the raw id. A blank id shows "cuenta sin registrar".
        val who = accountNames[record.registeredByAccountId]
            ?.takeIf { it.isNotBlank() }
            ?: record.registeredByAccountId.ifBlank { "cuenta sin registrar" }
        val action = if (record.isReversal) "anuló" else "cobró"
        // Name the resolving account when there is one.
        val resolver = record.resolvedByAccountId
            .takeIf { it.isNotBlank() }
            ?.let { accountNames[it].takeIf { name -> !name.isNullOrBlank() } ?: it }
            ?.let { " · resolvió $it" }
            .orEmpty()
        return "${MomentFormat.format(record.atMillis)} · $action $who$resolver"
    }
}
