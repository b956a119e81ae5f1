/*
 * Four cards for Inicio that only lay out values already computed by the caller, with every amount
 * passed through PesoAmountFormat. SellerRankingCard alone keeps state: the chosen scope, which
 * survives recreation, and it asks the caller's ranking function for that scope's list on every
 * composition. The trip and cash cards share the same date-and-coach line, with blank parts left
 * out.
 */
package com.belrator.app.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.layout.ChoiceButton
import com.belrator.app.layout.ChoiceRow
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyBar
import com.belrator.app.layout.MoneyBarPart
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.Plurals
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash

/** A trip of Inicio with its seats and, when [showMoney], its money bar (cash, transfer, to verify, to collect). */
@Composable
internal fun TripRow(live: TripLive, whenLabel: String, coach: String, showMoney: Boolean, onClick: () -> Unit) {
    val colors = Rutacash.colors
    ClearCard(onClick = onClick) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(whenLabel, color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(live.trip.route, color = colors.ink, fontWeight = FontWeight.SemiBold)
            // Blank parts are dropped before joining: an empty date with coach "Bus 3" shows just
            // "Bus 3", and both blank give an empty line.
            Text(listOf(live.trip.date, coach).filter { it.isNotBlank() }.joinToString(" · "), color = colors.inkSoft, fontSize = 13.sp)
            Text("Vendidos ${live.sold} · Reservados ${live.reserved} · Libres ${live.free}", color = colors.inkSoft, fontSize = 13.sp)
            if (showMoney) {
                // Each tone pairs with one of the four amounts, and the sold amount is given to
                // MoneyBar as the total.
                MoneyBar(
                    parts = listOf(
                        MoneyBarPart(live.cash, MoneyTone.PAID),
                        MoneyBarPart(live.transfer, MoneyTone.PLAIN),
                        MoneyBarPart(live.toVerify, MoneyTone.VERIFY),
                        MoneyBarPart(live.toCollect, MoneyTone.OWES),
                    ),
                    total = live.soldAmount,
                )
                Text("Vendido ${PesoAmountFormat.format(live.soldAmount)} · Gastos ${PesoAmountFormat.format(live.expenses)}", color = colors.inkSoft, fontSize = 13.sp)
            }
        }
    }
}

/** The cash of one trip in my hands: collected, spent, and what is left to hand over. */
@Composable
internal fun MyMoneyCard(money: HomeMoney, coach: String, onHandOver: () -> Unit) {
    val colors = Rutacash.colors
    ClearCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(money.trip.route, color = colors.ink, fontWeight = FontWeight.SemiBold)
            Text(listOf(money.trip.date, coach).filter { it.isNotBlank() }.joinToString(" · "), color = colors.inkSoft, fontSize = 13.sp)
            Text("Efectivo cobrado ${PesoAmountFormat.format(money.cashCollected)} · Gastado ${PesoAmountFormat.format(money.cashSpent)}", color = colors.inkSoft, fontSize = 13.sp)
            Text("Para entregar ${PesoAmountFormat.format(money.toHandOver)}", color = colors.ink, fontWeight = FontWeight.Bold)
            // The button appears only for an amount above zero; zero or less leaves nothing to
            // hand over.
            if (money.toHandOver > 0) PrimaryActionButton(text = "Entregar", onClick = onHandOver)
        }
    }
}

/** The seller ranking of Inicio in the chosen scope: per seller, passengers and seats sold and what was collected. */
@Composable
internal fun SellerRankingCard(ranking: (RankingScope) -> List<SellerRank>, accountNames: Map<String, String>) {
    val colors = Rutacash.colors
    // Starts on TRIP; rememberSaveable keeps the choice across configuration changes.
    var scope by rememberSaveable { mutableStateOf(RankingScope.TRIP) }
    ClearCard {
        // One button per RankingScope entry, the current scope marked as chosen; tapping sets the
        // scope and recomposes the card.
        ChoiceRow { RankingScope.entries.forEach { ChoiceButton(it.label, it == scope, { scope = it }) } }
        // ranking is called again on each composition with the current scope, so the list follows
        // the chosen button.
        val ranks = ranking(scope)
        if (ranks.isEmpty()) Text("Sin ventas en «${scope.label}».", color = colors.inkSoft, fontSize = 13.sp)
        ranks.forEachIndexed { index, rank ->
            val name = accountNames[rank.accountId].orEmpty().ifBlank { rank.accountId.ifBlank { "Sin cuenta" } }
            Column {
                // The position is 1-based and follows the order ranking returned.
                Text("${index + 1}. $name", color = colors.ink, fontWeight = FontWeight.SemiBold)
                Text("${SellerRanking.countText(rank)} · Cobrado ${PesoAmountFormat.format(rank.collected)}", color = colors.inkSoft, fontSize = 13.sp)
            }
        }
    }
}

/** The last six months of Inicio, oldest first: each one's collected and spent; and this month's trips and sales. */
@Composable
internal fun MonthsCard(months: List<DashboardMonth>, tripsThisMonth: Int, salesThisMonth: Int) {
    val colors = Rutacash.colors
    ClearCard {
        // One line per month, read as one: its month, collected and spent, each amount whole.
        months.forEach { month ->
            Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Weights 1:2:2 give both amounts the same width, each twice the month's; right
                // alignment lines their digits up.
                Text(month.short, Modifier.weight(1f), color = colors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(PesoAmountFormat.format(month.collected), Modifier.weight(2f), color = colors.paid, fontSize = 13.sp, textAlign = TextAlign.End)
                Text(PesoAmountFormat.format(month.expenses), Modifier.weight(2f), color = colors.expense, fontSize = 13.sp, textAlign = TextAlign.End)
            }
        }
        Text("Por mes: cobrado a la izquierda, gastado a la derecha.", color = colors.inkSoft, fontSize = 12.sp)
        // Both counts go to Plurals.of with their singular and plural wording.
        Text(
            "Este mes: ${Plurals.of(tripsThisMonth, "viaje", "viajes")} · ${Plurals.of(salesThisMonth, "pasaje vendido", "pasajes vendidos")}",
            color = colors.ink, fontSize = 13.sp,
        )
    }
}
