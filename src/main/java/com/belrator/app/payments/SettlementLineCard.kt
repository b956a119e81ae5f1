/*
 * Shows one settlement line as a full-width card on the theme's surface color. It resolves a
 * display label for the line's account, then passes that label and all other inputs unchanged to
 * SettlementLineCardContent, which draws the body.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.expenses.TripExpense
import com.belrator.app.ui.theme.Rutacash

/**
 * Only line is required; stillToHandOver defaults to the line's full cashToHandOver, and
 * floatReceived defaults to zero.
 */
@Composable
internal fun SettlementLineCard(
    line: SettlementLine,
    accountNames: Map<String, String>,
    /** Float del viaje recibido desde esta cuenta. */
    floatReceived: Long = 0L,
    /** Lo que aún queda por entregar. */
    stillToHandOver: Long = line.cashToHandOver,
    movements: List<SettlementMovement> = emptyList(),
    handsOver: Boolean = true,
    submission: com.belrator.app.payments.SettlementSubmission? = null,
    expenseItems: List<TripExpense> = emptyList(),
    breakdown: com.belrator.app.payments.SettlementBreakdown =
        com.belrator.app.payments.SettlementBreakdown(),
    attachments: AttachmentStore? = null,
) {
    // Nombre conocido de la cuenta; si falta o está vacío, su id.
    val accountLabel = if (line.accountId.isBlank()) {
        "Sin cuenta registrada"
    } else {
        // A blank accountId gets the fixed text before any lookup; if accountNames maps "acc-7" to
        // "", takeIf yields null and the label falls back to "acc-7".
        accountNames[line.accountId]?.takeIf { it.isNotBlank() } ?: line.accountId
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // accountNames is forwarded alongside the resolved label, so the content still receives
        // the whole map.
        SettlementLineCardContent(
            line = line,
            breakdown = breakdown,
            floatReceived = floatReceived,
            stillToHandOver = stillToHandOver,
            handsOver = handsOver,
            movements = movements,
            submission = submission,
            accountLabel = accountLabel,
            expenseItems = expenseItems,
            accountNames = accountNames,
            attachments = attachments,
        )
    }
}
