/*
 * Draws a driver's trip settlement summary with Compose. TripTotalsCard adds up the ticket and
 * parcel amounts, turns the caller's toHandOver and owedByCompany values into a balance status,
 * and then lays out the trip balance, the cash lines, the 70/30 split, a breakdown by concept and
 * the per-item voucher and rendición lists. The balance tone sets the tint, the sign and the
 * caption together. CashLine and TransfersNote are the reusable rows and blocks; colors come from
 * Rutacash.colors and all amounts go through PesoAmountFormat.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.R
import com.belrator.app.layout.ClearCard
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash

/**
 * A label and value row where the label takes all the remaining width through weight(1f), so the
 * bold amount sits at the right edge no matter how long the label is.
 */
@Composable
@Suppress("DEPRECATION", "RedundantCompanionReference")
internal fun CashLine(
    label: String,
    amountText: String,
) = Row(verticalAlignment = Alignment.CenterVertically) {
    Text(
        label,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
        color = Rutacash.colors.inkMuted,
        modifier = Modifier.weight(1f),
    )
    Text(amountText, fontWeight = FontWeight.Bold, color = Rutacash.colors.ink, fontSize = 14.sp)
}

/**
 * The caller computes toHandOver and owedByCompany; this card only displays them and derives the
 * balance status from them. accountNames is passed through untouched to the voucher and rendición
 * breakdowns.
 */
@Composable
@Suppress("DEPRECATION", "RedundantCompanionReference")
private fun TripTotalsCard(
    settlement: TripSettlement,
    money: CompanyMoney,
    toHandOver: Long,
    owedByCompany: Long,
    accountNames: Map<String, String>,
) {
    val colors = Rutacash.colors
    // Each figure combines trip tickets and parcels; for example, 10000 cash from tickets plus
    // 2500 from parcels gives cashCredited 12500.
    val cashCredited = settlement.totals.cashCredited + settlement.parcels.cashCredited
    val transferCredited = settlement.totals.transferCredited + settlement.parcels.transferCredited
    val transferPending = settlement.totals.transferPending + settlement.parcels.transferPending

    ClearCard {
        // Amount already paid out of this trip, split by cash and transfers.
        if (money.paid > 0) {
            Text(
                "Ya pagado · ${PesoAmountFormat.format(money.paid)}" +
                    " (${PesoAmountFormat.format(money.paidCash)} efectivo" +
                    " · ${PesoAmountFormat.format(money.paidTransfer)} a cuentas)",
                style = MaterialTheme.typography.bodySmall,
                color = colors.inkSoft,
            )
        }
        // Only status.tone and status.amount are used below, and the three when blocks that follow
        // must all cover the same set of tones.
        val status = tripBalanceStatus(owedByCompany, toHandOver)
        // The same tint colors the amount text and, at 0.12 alpha, the background of the balance
        // box.
        val tint = when (status.tone) {
            TripBalanceTone.OwedToDriver -> colors.verify
            TripBalanceTone.ReturnedToCompany -> colors.warn
            TripBalanceTone.Settled -> colors.inkSoft
        }
        Surface(
            color = tint.copy(alpha = 0.12f),
            shape = MaterialTheme.shapes.medium,
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(
                    "Saldo del viaje",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.inkSoft,
                )
                // The prefix comes from the tone, not from the amount's value. An OwedToDriver
                // amount of 5000 is shown as "+" before the formatted 5000, and Settled gets no
                // prefix.
                val sign = when (status.tone) {
                    TripBalanceTone.OwedToDriver -> "+"
                    TripBalanceTone.ReturnedToCompany -> "−"
                    TripBalanceTone.Settled -> ""
                }
                Text(
                    "$sign${PesoAmountFormat.format(status.amount)}",
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Black,
                    fontSize = 28.sp,
                    color = tint,
                )
                // Because this when is used as an expression, it has to cover every tone. A new
                // TripBalanceTone would need a branch here, in the tint and in the sign.
                Text(
                    when (status.tone) {
                        TripBalanceTone.OwedToDriver ->
                            "A pagar al chofer (regla 70/30) — pasá las transferencias"

                        TripBalanceTone.ReturnedToCompany ->
                            "Devolvé esto a la empresa"

                        TripBalanceTone.Settled ->
                            "Todo el efectivo entregado — sin movimiento"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // Cash taken on the trip and cash handed to the company are listed separately, and
        // transfers are shown apart because they are not part of the cash handover.
        CashLine("Efectivo del viaje", PesoAmountFormat.format(cashCredited))
        CashLine("A entregar a la empresa", PesoAmountFormat.format(toHandOver))
        CashLine("Transferencias que cobraste", PesoAmountFormat.format(transferCredited))
        Spacer(Modifier.height(8.dp))
        Surface(
            color = colors.surface2,
            shape = MaterialTheme.shapes.medium,
        ) {
            Column(Modifier.padding(12.dp)) {
                // Both values are read straight from CompanyMoney; this screen does not calculate
                // them.
                CashLine("Tu neto (70% de ventas)", PesoAmountFormat.format(money.driverNet))
                CashLine(
                    "Comisión que la empresa debe (30% de ventas, regla ida-y-vuelta)",
                    PesoAmountFormat.format(money.commissionDue),
                )
            }
        }
        // Receives the combined trip and parcel transfer sums computed at the top of the card.
        TransfersNote(transferCredited, transferPending)

        // Breakdown of the trip balance by concept: sales, service charge,
        // vouchers, capital pool and the trip's rendiciones.
        val capitalPool = capitalPoolContribution(settlement.capitalPoolSettlement)
        // The rendición contribution is negated before it is summed, so rendiciones lower the net
        // balance; the matching row further down shows them with a "-" prefix.
        val totalSaldo = driverTripTotalSaldo(
            sales = driverTripSalesContribution(money),
            serviceCharge = driverTripServiceChargeContribution(money),
            voucher = driverTripVoucherContribution(settlement.vouchers),
            rendicion = -driverTripRendicionContribution(settlement.rendiciones),
            capitalPool = capitalPool,
        )
        Spacer(Modifier.height(8.dp))
        Surface(
            color = colors.surface2,
            shape = MaterialTheme.shapes.medium,
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(
                    stringResource(R.string.balance_breakdown_heading),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.inkSoft,
                )
                // Optional rows appear only when they have a nonzero or non-empty value, while the
                // sales row is always shown.
                if (money.serviceCharge != 0L) {
                    CashLine(
                        "Cargo por servicio",
                        PesoAmountFormat.format(money.serviceCharge),
                    )
                }
                if (settlement.vouchers.isNotEmpty()) {
                    CashLine(
                        "Vouchers del viaje",
                        PesoAmountFormat.format(settlement.vouchers.sumOf { it.amount }),
                    )
                }
                if (capitalPool != 0L) {
                    CashLine("Pozo de capital", PesoAmountFormat.format(capitalPool))
                }
                CashLine("Ventas (tu neto)", PesoAmountFormat.format(money.driverNet))
                if (settlement.rendiciones.isNotEmpty()) {
                    CashLine(
                        "Rendiciones del viaje",
                        "-${PesoAmountFormat.format(settlement.rendiciones.sumOf { it.amount })}",
                    )
                }
                Spacer(Modifier.height(2.dp))
                // The caption says this net figure is already part of the trip total shown above,
                // so the breakdown explains it and does not add to it.
                Text(
                    "Saldo neto = ${PesoAmountFormat.format(totalSaldo)}" +
                        " (ya incluido arriba dentro del total del viaje — sólo desglosado)",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.inkSoft,
                )
                CashLine("Saldo neto", PesoAmountFormat.format(totalSaldo))
            }
        }
        // Per-item lists appear only for non-empty collections and resolve account names through
        // the map given by the caller.
        if (settlement.vouchers.isNotEmpty()) {
            SettlementVoucherBreakdown(settlement.vouchers, accountNames)
        }
        if (settlement.rendiciones.isNotEmpty()) {
            SettlementRendicionBreakdown(settlement.rendiciones, accountNames)
        }
    }
}

/**
 * Shows transfers the driver collected, which are not handed over in cash. The header total
 * includes pending transfers: with 8000 credited and 2000 pending, the header shows 10000 and the
 * note says 2000 is still to be verified.
 */
@Composable
@Suppress("DEPRECATION")
private fun TransfersNote(
    credited: Long,
    pending: Long,
) {
    val colors = Rutacash.colors
    ClearCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Transferencias que cobraste",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = colors.ink,
                modifier = Modifier.weight(1f),
            )
            Text(
                PesoAmountFormat.format(credited + pending),
                fontWeight = FontWeight.Bold,
                color = colors.verify,
                fontSize = 15.sp,
            )
        }
        // The pending suffix is added only when pending is positive; otherwise the fixed sentence
        // is shown on its own.
        Text(
            "No se entregan: van directo a la cuenta de la empresa." +
                (
                    if (pending > 0L) {
                        " ${PesoAmountFormat.format(pending)} todavía están a verificar."
                    } else {
                        ""
                    }
                    ),
            fontSize = 12.sp,
            color = colors.inkSoft,
        )
    }
}
