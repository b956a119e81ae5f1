/*
 * Renders the full-screen body of a settlement detail dialog: a heading in the accent colour, a
 * subtitle, a count-and-amount total line, a scrolling list and a close button. The caller
 * supplies both the raw expenses and the payment entries; kind decides which of the two lists is
 * drawn, while the count and amount are shown exactly as passed in, not computed here. Clicks on
 * payment entry rows go to onEntryClick and the button to onClose, and the shared attachmentStore
 * is handed to both row types.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.RutacashColors
import com.belrator.app.ui.theme.RutacashShapes

@Composable
internal fun SettlementDetailDialogContent(
    colors: RutacashColors,
    kind: SettlementDetailKind,
    accent: Color,
    subtitle: String,
    expenses: List<Expense>,
    attachmentStore: AttachmentStore,
    entries: List<Pair<Payment, ClientInTrip>?>,
    onEntryClick: (SettlementLedgerEntry) -> Unit,
    totalCount: Int,
    onClose: () -> Unit,
    totalAmount: Long,
) {
    // Surface fills the whole dialog area with the theme background colour behind the content.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = colors.background,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = kind.title,
                color = accent,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = subtitle,
                color = colors.inkSoft,
                fontSize = 14.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "Total · $totalCount",
                    color = colors.ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // PesoAmountFormat.format turns the Long total into display text; no rounding or
                // unit conversion happens in this function.
                Text(
                    text = PesoAmountFormat.format(totalAmount),
                    color = accent,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // weight(1f) gives the list all height left over after the header rows and the button,
            // so the button stays at the bottom and only the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (kind == SettlementDetailKind.EXPENSES) {
                    // Expenses appear largest amount first; sortedByDescending returns a new
                    // stable-sorted list, so equal amounts keep their input order and the caller's
                    // list is untouched.
                    items(expenses.sortedByDescending { it.amount }) { exp ->
                        SettlementExpenseRow(
                            expense = exp,
                            accent = accent,
                            attachmentStore = attachmentStore,
                        )
                    }
                } else {
                    // Every kind other than EXPENSES draws the entries in the order given;
                    // elements may be null and each is passed to SettlementEntryRow as is.
                    items(entries) { entry ->
                        SettlementEntryRow(kind = kind, entry = entry, accent = accent, onClick = onEntryClick, attachmentStore = attachmentStore)
                    }
                }
                // The empty message depends on totalCount, not on either list's size, so the
                // caller must pass a count matching the drawn list for it to show only when that
                // list is empty.
                if (totalCount == 0) {
                    item {
                        Text("No hay nada para mostrar.", color = colors.inkSoft, fontSize = 13.sp)
                    }
                }
            }
            // Closing is left entirely to onClose; this function keeps no state of its own.
            Button(
                onClick = onClose,
                modifier = Modifier.fillMaxWidth(),
                shape = RutacashShapes.button,
            ) {
                Text(text = "Cerrar")
            }
        }
    }
}
