/*
 * Builds the settlement screen as a run of keyed lazy-list items, each added only when its role or
 * data condition holds, in a fixed order: error message, my money and its actions, handovers to
 * confirm, my own handovers, company totals, one card per account or an empty card, pooled
 * expenses, export, and the legend and notice. Two top-level helpers derive per-line values:
 * remainingOf passes the line's account and cashToHandOver to CashLedger.pendingToHandOver, and
 * handsOver defaults to true when an account has no known role. StateOf lets the screen's hoisted
 * values and callbacks be passed wherever a MutableState is expected.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.audit.SeatEvent
import com.belrator.app.cash.CashChange
import com.belrator.app.cash.CashDenial
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashLedger
import com.belrator.app.cash.CashMovementKind
import com.belrator.app.cash.CashRecipient
import com.belrator.app.cash.MyMoneyAccount
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.export.TableReport
import com.belrator.app.export.TripReports
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MomentFormat
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.parcels.TripParcel
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.time.AppClock
import com.belrator.app.trips.Trip
import com.belrator.app.ui.theme.Rutacash

/** Lo que le queda entregar a la cuenta de [line] según las entregas del viaje. */
internal fun remainingOf(handovers: List<CashHandover>, line: SettlementLine): Long =
    CashLedger.pendingToHandOver(handovers, line.accountId, line.cashToHandOver)

/** Si la cuenta de [line] entrega su efectivo; sin rol conocido se asume que sí. */
internal fun handsOver(accountRoles: Map<String, UserRole>, line: SettlementLine): Boolean =
    accountRoles[line.accountId]?.let { CashLedger.canHandOverSettlement(it) } ?: true

/** A [MutableState] over a value the screen holds and the callback that changes it. */
private class StateOf<T>(private val read: () -> T, private val write: (T) -> Unit) : MutableState<T> {
    /**
     * Holds no value of its own: each read calls read() and each write only calls write, so a
     * write shows up only once the screen changes what read() returns.
     */
    override var value: T
        get() = read()
        set(value) = write(value)
    override fun component1(): T = value
    /**
     * Destructuring as val (v, set) gives the raw write callback itself.
     */
    override fun component2(): (T) -> Unit = write
}

/**
 * The body of the settlement screen: my money and its actions, the handovers to confirm and my
 * handovers, the company cash (structural roles), one card per account, the trip expenses, the
 * export and the colour legend.
 */
internal fun LazyListScope.settlementSummaryItems(
    structural: Boolean,
    ownLine: SettlementLine?,
    canOperateCash: Boolean,
    handsCash: Boolean,
    cashRecipients: List<CashRecipient>,
    pendingSettlement: Long,
    structuralEditable: Boolean,
    pendingHandovers: List<CashHandover>,
    ownMovements: List<CashHandover>,
    canSubmit: Boolean,
    accountLines: List<SettlementLine>,
    expenses: List<TripExpense>,
    trip: Trip,
    expenseReviews: List<ExpenseReview>,
    savedMessage: String?,
    onMessage: (String?) -> Unit,
    actorAccountId: String,
    onDeclareHandover: (CashMovementKind) -> Unit,
    settlement: TripSettlement,
    reconciliation: CompanyMoney,
    accountNames: Map<String, String>,
    accountRoles: Map<String, UserRole>,
    onCashChange: (CashChange) -> CashDenial?,
    tripReadOnly: Boolean,
    clock: AppClock,
    onRejectHandover: (String) -> Unit,
    latestSubmissions: Map<String, SettlementSubmission>,
    onOpenSubmit: () -> Unit,
    selectedDetail: String?,
    onSelectDetail: (String?) -> Unit,
    cashHandovers: List<CashHandover>,
    expensesByAccount: Map<String, List<TripExpense>>,
    ledgerEntries: List<PaymentRecord>,
    parcels: List<TripParcel>,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    attachments: AttachmentStore?,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    closures: List<SeatAssignmentClosure>,
    seatEvents: List<SeatEvent>,
    submissions: List<SettlementSubmission>,
    remainingOf: (SettlementLine) -> Long,
    handsOver: (SettlementLine) -> Boolean,
    onShare: (prefix: String, report: TableReport, pdf: Boolean) -> Unit,
) {
    // Filtered to this trip once and shared by the my-money steps and the per-account items, while
    // the unfiltered cashHandovers list is also passed to the per-account items.
    val tripHandovers = CashLedger.forTrip(cashHandovers, trip.id)
    // Fixed string keys let the list keep each item's identity as conditional items appear and
    // disappear between recompositions.
    if (savedMessage != null) item(key = "mensaje") {
        Card(colors = CardDefaults.cardColors(containerColor = Rutacash.colors.dangerSoft)) {
            Text(savedMessage, Modifier.padding(14.dp), color = Rutacash.colors.danger, fontWeight = FontWeight.SemiBold)
        }
    }

    // Mi plata: quien entrega efectivo ve su cuenta paso a paso y lo que le queda.
    if (handsCash) item(key = "mi-plata") {
        MyAccountCard(MyMoneyAccount.steps(ownLine, tripHandovers, actorAccountId), pendingSettlement)
    }
    // All three conditions must hold; for example, a pendingSettlement of 0 hides the button even
    // for someone who can operate cash.
    if (canOperateCash && handsCash && pendingSettlement > 0L) item(key = "entregar") {
        PrimaryActionButton(text = "Entregar efectivo", onClick = { onDeclareHandover(CashMovementKind.SETTLEMENT) })
    }
    if (canOperateCash && structuralEditable) item(key = "caja-inicial") {
        SecondaryActionButton(text = "Dar caja para el camino", onClick = { onDeclareHandover(CashMovementKind.FLOAT) })
    }
    if (canSubmit) item(key = "presentar") {
        SecondaryActionButton(text = "Presentar mi rendición", onClick = onOpenSubmit)
    }
    if (canSubmit) item(key = "presentada") {
        // Looked up by the actor's own account id; with no submission, the hint about counting the
        // cash at the end of the trip is shown instead.
        val presented = latestSubmissions[actorAccountId]
        Text(
            if (presented == null) "Al terminar el viaje: contás el efectivo que tenés y lo presentás."
            else "Presentaste ${PesoAmountFormat.format(presented.declaredCash)} el ${MomentFormat.format(presented.atMillis)}.",
            color = Rutacash.colors.inkSoft,
            fontSize = 12.sp,
        )
    }

    if (pendingHandovers.isNotEmpty()) {
        item(key = "para-confirmar", content = ComposableSingletons.labelConfirm)
        // The message state reads savedMessage and writes through onMessage. The rejection state
        // always reads null and calls onRejectHandover only for a non-null id, so assigning null
        // to it does nothing.
        val pendingItem = PendingHandoverItem(
            pendingHandovers, accountNames, StateOf({ savedMessage }, onMessage), onCashChange,
            actorAccountId, tripReadOnly, clock, StateOf({ null }) { id -> id?.let(onRejectHandover) },
        )
        // Keys come from handover ids, so each pending handover needs a distinct id, because
        // lazy-list keys must be unique.
        items(pendingHandovers.size, key = { "recibir-${pendingHandovers[it].id}" }) { index -> pendingItem(this, index) }
    }
    if (ownMovements.isNotEmpty()) {
        item(key = "entregas", content = ComposableSingletons.labelDeliveries)
        handoverItems(ownMovements, accountNames, actorAccountId)
    }

    // La plata del viaje vista desde la empresa; lo que falta entregar y lo que la empresa debe
    // devolver salen de las líneas que entregan efectivo, sin compensarse entre sí.
    if (structural) item(key = "empresa") {
        // Here handsOver and remainingOf are this function's lambda parameters, not the top-level
        // functions with the same names.
        val handing = accountLines.filter(handsOver)
        ClearCard {
            // Positive and negative remainders are summed apart and do not offset each other; for
            // example, remainders of 500 and -200 give cashToCollect 500 and toReturn 200, not a
            // net 300.
            TripTotalsCardContent(
                settlement = settlement,
                colors = Rutacash.colors,
                money = reconciliation,
                accountLabels = accountNames,
                cashIn = reconciliation.cashIn,
                cashToCollect = handing.sumOf { remainingOf(it).coerceAtLeast(0L) },
                transfers = reconciliation.transfer,
                transfersToVerify = settlement.totals.transferPending + settlement.parcels.transferPending,
                toReturn = handing.sumOf { (-remainingOf(it)).coerceAtLeast(0L) },
            )
        }
    }

    if (accountLines.isEmpty()) {
        // The empty card has one variant for structural roles and another for everyone else.
        item(key = "vacio", content = if (structural) ComposableSingletons.emptyCardTrue else ComposableSingletons.emptyCardFalse)
    } else {
        item(key = "por-persona", content = ComposableSingletons.personLabel)
        val lineItem = SettlementLineItem(
            accountLines, accountNames, accountRoles, tripHandovers, latestSubmissions, StateOf({ selectedDetail }, onSelectDetail),
            cashHandovers, trip, expensesByAccount, ledgerEntries, parcels, passengerRoster, attachments,
        )
        // A blank account id is keyed as "sin-cuenta", so at most one blank-account line can
        // appear without a key clash.
        items(accountLines.size, key = { "cuenta-${accountLines[it].accountId.ifBlank { "sin-cuenta" }}" }) { index -> lineItem(this, index) }
    }

    // Pools every account's expenses into one list, and the card appears only for structural roles
    // when that list is not empty.
    val countable = expensesByAccount.values.flatten()
    if (structural && countable.isNotEmpty()) item(key = "gastos") {
        ExpensesTogetherCard(countable, accountNames, accountRoles)
    }
    if (structural) item(key = "exportar") {
        // The chosen type also serves as the share prefix. "cobros" builds a payments report from
        // the ledger summaries, "gastos" builds the expense report, and any other type falls
        // through to the settlement report.
        ExportCard { type, pdf ->
            when (type) {
                "cobros" -> onShare(
                    type,
                    TripReports.payments(
                        trip,
                        TripLedgerView.summaries(trip.id, passengerRoster, reservationRoster, payments, closures, seatEvents),
                        accountNames,
                    ),
                    pdf,
                )
                "gastos" -> onShare(type, TripReports.expenses(trip, expenses, expenseReviews, accountNames), pdf)
                else -> onShare(type, TripReports.settlement(trip, settlement, submissions, accountNames), pdf)
            }
        }
    }
    // The colour legend and the notice are added last on every path, whatever the role or data.
    item(key = "colores", content = ComposableSingletons.colorsCard)
    item(key = "aviso", content = ComposableSingletons.noticeText)
}
