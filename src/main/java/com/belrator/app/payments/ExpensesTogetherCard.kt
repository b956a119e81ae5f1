/*
 * Draws a Compose card whose expense total is computed once and used both as the headline figure
 * and as the full length of every account's bar. Expenses are grouped twice: by registering
 * account into rows with a label, an amount and a proportional bar, and by concept into one text
 * line. Both groupings are sorted largest first, and everything is recomputed from the three
 * inputs on each composition.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyBar
import com.belrator.app.layout.MoneyBarPart
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SectionLabel
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

// Card that totals the trip's shared expenses and breaks them down by account and by concept.
@Composable
internal fun ExpensesTogetherCard(
    expenses: List<TripExpense>,
    accountNames: Map<String, String>,
    accountRoles: Map<String, UserRole>
) {
    val colors = Rutacash.colors
    // The total is also the scale for each MoneyBar, so expenses of 300 from one account and 100
    // from another give a total of 400, and the first account's bar is drawn as 300 of 400.
    val total = expenses.sumOf { it.amount }
    ClearCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionLabel("Gastos del viaje, sumados", modifier = Modifier.weight(1f).padding(top = 0.dp))
            Text(
                PesoAmountFormat.format(total),
                color = colors.expense,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display
            )
        }
        // groupBy keeps keys in order of first appearance and the sort is stable, so accounts with
        // equal totals stay in the order their first expense appears.
        expenses.groupBy { it.registeredByAccountId }
            .map { (accountId, items) -> accountId to items.sumOf { it.amount } }
            .sortedByDescending { it.second }
            .forEach { (accountId, amount) ->
                val account = accountNames[accountId].orEmpty().ifBlank { accountId.ifBlank { "Sin cuenta" } }
                // Accounts without a role get an empty suffix, so the label is just the name.
                val role = accountRoles[accountId]?.let { " · ${it.displayName}" }.orEmpty()
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.Top) {
                        Text(
                            "$account$role",
                            modifier = Modifier.weight(1f),
                            color = colors.ink,
                            fontSize = 13.sp
                        )
                        Text(
                            PesoAmountFormat.format(amount),
                            color = colors.expense,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    MoneyBar(
                        parts = listOf(MoneyBarPart(amount = amount, tone = MoneyTone.EXPENSE)),
                        total = total,
                        height = 8
                    )
                }
            }

        // Concepts are ranked by summed amount into a single line, and an empty expense list
        // yields an empty string.
        expenses.groupBy { it.concept }
            .map { (concept, items) -> concept.displayName to items.sumOf { it.amount } }
            .sortedByDescending { it.second }
            .joinToString(" · ") { "${it.first} ${PesoAmountFormat.format(it.second)}" }
            .let { breakdown ->
                Text(breakdown, color = colors.inkSoft, fontSize = 12.sp)
            }
    }
}
