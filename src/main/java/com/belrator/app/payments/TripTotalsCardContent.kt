/*
 * Renders the whole-trip totals section of the settlement screen from a settlement, a company
 * money snapshot, amounts the caller has already computed, and a map from account id to label.
 * Figures are laid out two per row with equal weights. After them come a note about pending items,
 * an optional step-by-step cash breakdown built by CompanyMoneys.cashSteps, and an optional list
 * of transfer amounts per verifier. It has no container of its own, so its children are placed by
 * whatever layout the caller wraps around it.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SectionLabel
import com.belrator.app.layout.SmallFigure
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.RutacashColors

/*
 * Part of the payments settlement screen: the totals card, showing the cash
 * received, what the company still holds, transfers and who verified them.
 */

@Composable
internal fun TripTotalsCardContent(
    settlement: TripSettlement,
    colors: RutacashColors,
    money: CompanyMoney,
    accountLabels: Map<String, String>,
    cashIn: Long,
    cashToCollect: Long,
    transfers: Long,
    transfersToVerify: Long,
    toReturn: Long,
) {
    SectionLabel("Todo el viaje", Modifier.padding(top = 0.dp))

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each figure gets weight 1f, so the two share the row width equally whatever the length
        // of their text.
        SmallFigure("Entró en efectivo", PesoAmountFormat.format(cashIn), MoneyTone.PAID, Modifier.weight(1f))
        SmallFigure("Gastos", PesoAmountFormat.format(settlement.expenses.total), MoneyTone.EXPENSE, Modifier.weight(1f))
    }

    // The cash split by source only appears when parcels brought in cash. The condition reads
    // parcels.cashCredited, while the line shows totals.cashCredited as the ticket share.
    if (settlement.parcels.cashCredited > 0) {
        Text(
            text = "Efectivo: pasajes ${PesoAmountFormat.format(settlement.totals.cashCredited)} · bultos ${PesoAmountFormat.format(settlement.parcels.cashCredited)}",
            color = colors.inkSoft,
            fontSize = 12.sp,
        )
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SmallFigure("Ya está en la empresa", PesoAmountFormat.format(money.cash), MoneyTone.PLAIN, Modifier.weight(1f))
        SmallFigure("Falta que entreguen", PesoAmountFormat.format(cashToCollect), MoneyTone.WARNING, Modifier.weight(1f))
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SmallFigure("Transferencias", PesoAmountFormat.format(transfers), MoneyTone.PLAIN, Modifier.weight(1f))
        SmallFigure(
            "Queda del viaje",
            PesoAmountFormat.format(cashIn + transfers - settlement.expenses.total),
            MoneyTone.PLAIN,
            Modifier.weight(1f),
        )
    }

    // Each sentence is added only for a positive amount, so the text may be empty, hold one
    // sentence or hold both. The first sentence ends with a space so that the second reads on from
    // it.
    val pending = buildString {
        if (transfersToVerify > 0) {
            append("Además hay ${PesoAmountFormat.format(transfersToVerify)} en transferencias a verificar. ")
        }
        if (toReturn > 0) {
            append("La empresa debe devolver ${PesoAmountFormat.format(toReturn)} a quien pagó gastos con lo suyo.")
        }
    }
    // The trim removes the trailing space left when only the first sentence was added.
    Text(text = pending.trim(), color = colors.inkSoft, fontSize = 12.sp)

    // The lookup lambda is remembered against accountLabels, so a new one is built only when the
    // map changes. Missing or blank labels fall back to "otra cuenta".
    val labelFor = remember(accountLabels) { { id: String -> accountLabels[id]?.ifBlank { null } ?: "otra cuenta" } }
    val steps = CompanyMoneys.cashSteps(money, labelFor)
    // With one step or none the breakdown would add nothing beyond the figures above, so the box
    // is drawn only for two or more steps.
    if (steps.size > 1) {
        // Desglose del efectivo paso a paso; el paso total va resaltado.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.surfaceSoft)
                .padding(12.dp),
        ) {
            Text(
                text = "De dónde sale el efectivo",
                color = colors.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            steps.forEach { step ->
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The label takes the full ink colour on the total step and the softer one
                    // elsewhere. The amount next to it is bold in the paid colour on the total
                    // step.
                    Text(
                        text = step.label,
                        color = if (step.total) colors.ink else colors.inkSoft,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = step.amountText,
                        color = if (step.total) colors.paid else colors.ink,
                        fontSize = 13.sp,
                        fontWeight = if (step.total) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
    }

    if (money.verifiedBy.isNotEmpty()) {
        Text(
            text = "Transferencias que verificó cada uno",
            color = colors.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Rows follow the iteration order of verifiedBy, each entry giving an account id and the
        // amount that account verified.
        money.verifiedBy.forEach { (verifierAccountId, amount) ->
            val name = when {
                // A blank id is checked first, so it is shown as "Sin dato de quién" and never
                // looked up in accountLabels. A non-blank id with no usable label shows as "Otra
                // cuenta".
                verifierAccountId.isBlank() -> "Sin dato de quién"
                else -> accountLabels[verifierAccountId]?.ifBlank { null } ?: "Otra cuenta"
            }
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = name,
                    color = colors.inkSoft,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(PesoAmountFormat.format(amount), color = colors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
