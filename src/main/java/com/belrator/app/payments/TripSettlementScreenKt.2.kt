/*
 * Builds parts of the trip settlement screen: sharing a trip report, the personal cash headline,
 * the trip totals card and the handlers for declaring or rejecting cash handovers. The composables
 * read the theme colors and draw inside ClearCard, and the totals come from the settlement lines
 * and the handovers already recorded. The two handlers send a CashCommand through the given submit
 * function, which returns a CashDenial or null. They then put the denial's text (or null) into the
 * notice and clear the dialog's target state.
 */
package com.belrator.app.payments

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrator.app.cash.CashCommand
import com.belrator.app.cash.CashCommands
import com.belrator.app.cash.CashDenial
import com.belrator.app.cash.CashHandoverRequest
import com.belrator.app.cash.CashLedger
import com.belrator.app.cash.CashMessages
import com.belrator.app.cash.CashMovementKind
import com.belrator.app.cash.MoneyStep
import com.belrator.app.export.TripReports
import com.belrator.app.layout.ClearCard
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.time.AppClock
import com.belrator.app.trips.Trip
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast

/**
 * Arma el reporte pedido ("cobros", "gastos" o, si no, el cierre) y lo comparte.
 */
private fun shareReport(
    trip: Trip,
    passengers: Map<String, Passenger>,
    fares: Map<String, Long>,
    payments: List<Payment>,
    charges: List<Charge>,
    refunds: List<Refund>,
    names: Map<String, String>,
    expenses: List<ExpenseLine>,
    expenseCash: List<CashHandover>,
    settlement: TripSettlement,
    lines: List<SettlementLine>,
    context: Context,
    notice: MutableState<String?>,
    what: String,
    sanitize: Boolean,
) {
    // Any value other than "cobros" or "gastos" yields the settlement report, so an unknown key
    // still shares something. The same key and sanitize flag always reach share, and each branch
    // uses only the inputs its report needs.
    when (what) {
        "cobros" -> share(
            context,
            trip,
            notice,
            what,
            TripReports.payments(
                trip,
                TripLedgerView.summaries(trip.id, passengers, fares, payments, charges, refunds),
                names,
            ),
            sanitize,
        )
        "gastos" -> share(
            context,
            trip,
            notice,
            what,
            TripReports.expenses(
                trip,
                expenses,
                expenseCash,
                names,
            ),
            sanitize,
        )
        else -> share(
            context,
            trip,
            notice,
            what,
            TripReports.settlement(trip, settlement, lines, names),
            sanitize,
        )
    }
}

// Lo que te queda en mano y lo que ya declaraste como entregado.
@Composable
private fun LazyItemScope.settlementHeadlineItem(
    myMaterialPending: Long,
    moneyToDeliver: List<CashHandover>,
    myId: String,
) {
    // This total only matters in the headline when nothing is left pending, to tell "delivered and
    // awaiting confirmation" apart from "nothing to deliver".
    val delivered = CashLedger.declaredBy(moneyToDeliver, myId)
    MyMoneyHeadline(myMaterialPending, delivered)
}

// Totales del viaje: sobre las líneas que entregan efectivo, lo que falta entregar
// a la empresa y lo que la empresa tiene que devolver.
@Composable
private fun LazyItemScope.settlementCards(
    settlement: TripSettlement,
    money: CompanyMoney,
    lines: List<SettlementLine>,
    names: Map<String, String>,
    crews: Map<String, UserRole>,
    moneyToDeliver: List<CashHandover>,
) {
    // Each crew line that hands over cash lands in at most one sum, according to the sign of its
    // remainder. With remainders 500, -200 and 0, the amount to deliver is 500, the amount owed
    // back is 200, and the 0 line adds to neither.
    TripTotalsCard(
        settlement,
        money,
        lines
            .filter { handsOver(crews, it) }
            .sumOf { remainingOf(moneyToDeliver, it).coerceAtLeast(0) },
        lines
            .filter { handsOver(crews, it) }
            .sumOf { (-remainingOf(moneyToDeliver, it)).coerceAtLeast(0) },
        names,
    )
}

/**
 * Reads the theme colors here and passes them to myAccountCardContent, together with the steps and
 * the remaining balance, inside a ClearCard.
 */
@Composable
private fun MyAccountCard(steps: List<MoneyStep>, remaining: Long) {
    val colors = Rutacash.colors
    ClearCard {
        myAccountCardContent(
            steps,
            colors,
            remaining
        )
    }
}

// El saldo propio: el monto va sin signo, el color y los textos dicen hacia qué lado es.
@Composable
private fun MyMoneyHeadline(remaining: Long, declared: Long) {
    val colors = Rutacash.colors
    // The sign alone picks the caption and the color, and exactly zero counts as up to date.
    val (caption, tint) =
        when {
            remaining > 0 -> "Tenés para entregar" to colors.accent
            remaining < 0 -> "La empresa te debe" to colors.warning
            else -> "Estás al día" to colors.paid
        }
    ClearCard {
        Text(caption, color = colors.inkSoft, fontSize = 14.sp)
        // The amount is shown without its sign: -1500 appears as 1500 in the warning color, under
        // "La empresa te debe".
        Text(
            PesoAmountFormat.format(abs(remaining)),
            color = tint,
            fontSize = 34.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        Text(
            when {
                remaining > 0 -> "Es el efectivo de este viaje que tenés en la mano."
                remaining < 0 -> "Pagaste gastos con plata tuya: la empresa te la devuelve."
                // This branch is only reached when remaining is zero, so a declared amount means
                // everything was handed over and is still unconfirmed.
                declared > 0 -> "Entregaste todo. Falta que confirmen que lo recibieron."
                else -> "No te queda efectivo de este viaje para entregar."
            },
            color = colors.inkSoft,
            fontSize = 13.sp,
        )
    }
}

// Declara una entrega de efectivo, muestra el motivo si se rechaza y cierra el diálogo.
private fun declareHandover(
    submit: (CashCommand) -> CashDenial?,
    trip: Trip,
    myId: String,
    kind: CashMovementKind,
    asCompany: Boolean,
    asCrew: Boolean,
    cashOnHand: Long,
    tripClosed: Boolean,
    offline: Boolean,
    clock: AppClock,
    notice: MutableState<String?>,
    handoverTarget: MutableState<String?>,
    amount: Long,
    recipient: String,
    note: String,
) {
    // The request is wrapped together with the role flags, the cash on hand, the closed and
    // offline state and the current time, so the denial is decided from these values, not from the
    // screen.
    val denial = submit(
        CashCommands.declare(
            CashHandoverRequest(trip.id, amount, myId, recipient, kind, note),
            asCompany,
            asCrew,
            cashOnHand,
            tripClosed,
            offline,
            clock.now(),
        ),
    )
    // On success the denial is null, so any earlier notice is cleared as well.
    notice.value = denial?.let { CashMessages.text(it) }
    // The dialog closes whether the declaration was accepted or denied.
    handoverTarget.value = null
}

// Rechaza una entrega declarada con el motivo dado y cierra el diálogo.
private fun rejectHandover(
    submit: (CashCommand) -> CashDenial?,
    handoverId: String,
    myId: String,
    asCompany: Boolean,
    clock: AppClock,
    notice: MutableState<String?>,
    rejecting: MutableState<String?>,
    reason: String,
) {
    // false: la entrega no se acepta.
    val denial = submit(CashCommands.resolve(handoverId, myId, false, reason, asCompany, clock.now()))
    // A null denial clears the notice, and a denial shows its message.
    notice.value = denial?.let { CashMessages.text(it) }
    // Clearing the rejection target closes the reason dialog in both outcomes.
    rejecting.value = null
}
