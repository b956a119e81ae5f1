package com.belrator.app.payments

import androidx.compose.runtime.Composable
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.ClearCard
import com.belrator.app.ui.theme.Rutacash

// Draws a person's settlement card and resolves the account label shown on it.
@Composable
internal fun PersonSummaryCard(
    line: SettlementLine,
    accountNames: Map<String, String>,
    role: UserRole?,
    remaining: Long,
    handsOver: Boolean,
    handedOver: Long,
    floatReceived: Long,
    submission: SettlementSubmission?,
    expanded: Boolean,
    onToggle: () -> Unit,
    detail: @Composable () -> Unit
) {
    val colors = Rutacash.colors
    // Falls back to the raw account id when no readable name is known.
    val accountLabel = when {
        // A blank id gets a fixed label before any lookup, so the map is never queried with it and
        // the raw-id fallback never shows an empty string.
        line.accountId.isBlank() -> "Sin cuenta registrada"
        else -> accountNames[line.accountId].orEmpty().ifBlank { line.accountId }
    }
    // Tapping anywhere on the card only calls onToggle.
    ClearCard(onClick = onToggle) { PersonSummaryCardBody(handsOver, line, submission, colors, expanded, detail, accountLabel, role, remaining, floatReceived, handedOver) }
}
