/*
 * Renders the expense summary for one trip and the card for a single expense. ExpenseTotalsCard
 * takes the expenses that ExpenseReviews.countable keeps and shows their total, a cash versus
 * transfer split and, when two or more accounts registered them, a per-account breakdown sorted by
 * amount. It also reports the sum of effective expenses whose review verdict is REJECTED.
 * ExpenseCard resolves a display name for whoever registered the expense and hands everything to
 * another ExpenseCard overload inside a ClearCard.
 */
package com.belrator.app.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SmallFigure
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

@Composable
internal fun ExpenseTotalsCard(
    expenses: List<TripExpense>,
    reviews: List<ExpenseReview>,
    accountNames: Map<String, String>
) {
    val colors = Rutacash.colors
    // The headline, the cash/transfer figures and the per-account rows are all derived from this
    // one list, so they stay consistent with each other.
    val countable = ExpenseReviews.countable(expenses, reviews)
    // Rejected expenses are drawn from ExpenseLedger.effective rather than from countable, so this
    // figure is only shown for information and never adds to the total above.
    val rejected = ExpenseLedger.effective(expenses)
        .filter { ExpenseReviews.verdictOf(reviews, it.id) == ExpenseVerdict.REJECTED }
    ClearCard {
        Text("Gastos de este viaje", color = colors.inkSoft, fontSize = 13.sp)
        Text(
            PesoAmountFormat.format(ExpenseLedger.total(countable)),
            color = colors.expense,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display
        )
        // Both figures take weight 1f, so they split the row width equally whatever their text
        // length.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            SmallFigure(
                label = "En efectivo",
                value = PesoAmountFormat.format(ExpenseLedger.cashTotal(countable)),
                tone = MoneyTone.PLAIN,
                modifier = Modifier.weight(1f)
            )
            SmallFigure(
                label = "Por transferencia",
                value = PesoAmountFormat.format(ExpenseLedger.transferTotal(countable)),
                tone = MoneyTone.PLAIN,
                modifier = Modifier.weight(1f)
            )
        }
        // Desglose por cuenta, de los gastos que cuentan.
        val byAccount = countable.groupBy { it.registeredByAccountId }
        // With only one group no breakdown is drawn. Expenses with an empty registeredByAccountId
        // all fall into the same "" group.
        if (byAccount.size > 1) {
            // Groups are ordered by their summed amount, largest first. For example, account A
            // with 300 and account B with 500 list B before A. The sum is computed again for
            // display.
            byAccount
                .entries
                .sortedByDescending { (_, group) -> group.sumOf { it.amount } }
                .forEach { (accountId, group) ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A name is used only if it is non-blank, then a non-blank id, then "Sin
                        // cuenta". ExpenseCard falls back to "cuenta local" instead.
                        Text(
                            accountNames[accountId]?.takeIf { it.isNotBlank() }
                                ?: accountId.takeIf { it.isNotBlank() }
                                ?: "Sin cuenta",
                            modifier = Modifier.weight(1f),
                            color = colors.ink,
                            fontSize = 13.sp
                        )
                        Text(
                            PesoAmountFormat.format(group.sumOf { it.amount }),
                            color = colors.expense,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
        }
        // The line is omitted entirely when no effective expense has a REJECTED verdict.
        if (rejected.isNotEmpty()) {
            Text(
                "Rechazados antes, que no cuentan: " +
                    PesoAmountFormat.format(rejected.sumOf { it.amount }),
                color = colors.inkSoft,
                fontSize = 12.sp
            )
        }
        Text(
            "Lo pagado en efectivo se descuenta de lo que cada uno entrega.",
            color = colors.inkSoft,
            fontSize = 12.sp
        )
    }
}

@Composable
internal fun ExpenseCard(
    expense: TripExpense,
    review: ExpenseReview?,
    accountNames: Map<String, String>,
    attachments: AttachmentStore? = null,
    canVoid: Boolean,
    onVoid: () -> Unit
) {
    val colors = Rutacash.colors
    // Quien lo registró: el nombre de la cuenta, si no el id, si no "cuenta local".
    val registradoPor = accountNames[expense.registeredByAccountId]
        ?.takeIf { it.isNotBlank() }
        ?: expense.registeredByAccountId.takeIf { it.isNotBlank() }
        ?: "cuenta local"
    ClearCard {
        // The second argument is a String, so this call resolves to a different ExpenseCard
        // overload rather than recursing. attachments may be null, and canVoid and onVoid are
        // passed through unchanged.
        ExpenseCard(
            expense,
            registradoPor,
            colors,
            review,
            accountNames,
            attachments,
            canVoid,
            onVoid
        )
    }
}
