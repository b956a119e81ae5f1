/*
 * Builds the rows of a lazy list for a trip's cash settlement screen, with two layouts chosen by
 * isFinal. Before the settlement is final, the rows show the viewer's own balance, the transfer
 * note, the float handed out and the controls to submit. Once it is final, they show the
 * confirmation section, one card per settlement line, the countable expenses and an export card.
 * Cash handovers appear in both layouts. The buttons only clear accountState and set modeState or
 * submitRequested, so the caller must watch those shared states to react.
 */
package com.belrator.app.payments

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.MyMoneyAccount
import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReviews
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.MomentFormat
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.time.AppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.getCoachLabel
import com.belrator.app.trips.getRoute
import com.belrator.app.ui.theme.Rutacash

/**
 * An extension on LazyListScope, so it can only be called inside a lazy list's content block; rows
 * appear on screen in the order these item calls run, and most parameters are only passed through
 * to the row composables.
 */
private fun LazyListScope.settlementItems(
    isFinal: Boolean,
    settlementLine: SettlementLine?,
    canSettle: Boolean,
    isDriver: Boolean,
    pendingDeliveries: List<CashHandover>,
    balanceCents: Long,
    canHandOver: Boolean,
    cashHandovers: List<CashHandover>,
    floatHandovers: List<CashHandover>,
    canSubmit: Boolean,
    settlementLines: List<SettlementLine>,
    tripExpenses: List<TripExpense>,
    trip: Trip,
    expenseFilter: List<String>,
    accountState: MutableState<String?>,
    transfers: List<Transfer>,
    account: String,
    modeState: MutableState<String>,
    settlement: TripSettlement,
    money: CompanyMoney,
    userRoles: Map<String, UserRole>,
    expenseUsers: Map<String, String>,
    onFunction: (String) -> Unit,
    canExport: Boolean,
    clock: AppClock,
    nowMillis: MutableState<Long>,
    submissions: Map<String, SettlementSubmission>,
    submitRequested: MutableState<Boolean>,
    expandedAccount: MutableState<String?>,
    store: AttachmentStore,
    expenseRecords: List<AttachmentRecord>,
    attachmentsByExpense: Map<String, List<AttachmentRecord>>,
    expenseReviews: List<ExpenseReview>,
    receipts: List<Receipt>,
    receiptRecords: Map<String, AttachmentRecord>,
    cashRecords: Map<String, AttachmentRecord>,
    context: Context,
    exportRows: List<ColumnsExport.Column>,
    exportHeaders: List<String>,
    exportTotals: List<Pair<String, Long>>,
    exportNotes: List<String>,
) {
    // The first row is always a one-line caption that joins coach label, route, date and status
    // display name with middle dots.
    item {
        Text(
            "${getCoachLabel(trip)} · ${getRoute(trip)} · ${trip.date} · ${trip.status.displayName}",
            color = Rutacash.colors.inkSoft,
            fontSize = 13.sp,
        )
    }
    // When an account is selected, its name is shown in orange right under the caption; when it is
    // null this row is skipped.
    val selectedAccount = accountState.value
    if (selectedAccount != null) item {
        Text(
            selectedAccount,
            color = settlementOrange,
            fontWeight = FontWeight.SemiBold
        )
    }

    // The layout before the settlement is final shows the header and the account card, both built
    // from the same balance, transfers and account id.
    if (!isFinal) {
        item { settlementHeader(balanceCents, transfers, account) }
        item {
            MyAccountCard(
                steps = MyMoneyAccount.steps(
                    user = settlementLine,
                    transfers = transfers,
                    accountId = account,
                ),
                cashBalanceCents = balanceCents,
            )
        }
        // The note sums trip totals and parcels separately for credited and pending transfers; for
        // example, 5000 plus 2000 credited with 0 pending gives 7000 and shows the note, while all
        // zeros hides it.
        settlementLine?.let { myLine ->
            val totalTransfersCents =
                myLine.totals.transferCredited + myLine.parcels.transferCredited
            val totalPendingCents =
                myLine.totals.transferPending + myLine.parcels.transferPending
            if (totalTransfersCents + totalPendingCents > 0L) {
                item {
                    TransfersNote(
                        creditedCents = totalTransfersCents,
                        pendingCents = totalPendingCents,
                    )
                }
            }
        }
        // All four conditions must hold, so a driver with a zero balance or no pending deliveries
        // gets no button; clicking it clears the selected account before switching the mode to
        // SETTLEMENT.
        if (canSettle && isDriver && pendingDeliveries.isNotEmpty() && balanceCents > 0L) {
            item {
                PrimaryActionButton(
                    text = "Entregar efectivo",
                    onClick = {
                        accountState.value = null
                        modeState.value = "SETTLEMENT"
                    },
                )
            }
        }
    } else {
        // The final layout replaces the personal rows with the confirmation section, which works
        // over every settlement line.
        item {
            confirmSettlementSection(
                settlement = settlement,
                money = money,
                settlementLines = settlementLines,
                expenseUsers = expenseUsers,
                userRoles = userRoles,
                transfers = transfers,
            )
        }
        // This float button needs canHandOver rather than isDriver, and unlike the settlement
        // button it does not check the balance.
        if (canSettle && canHandOver && pendingDeliveries.isNotEmpty()) {
            item {
                SecondaryActionButton(
                    text = "Dar caja para el camino",
                    onClick = {
                        accountState.value = null
                        modeState.value = "FLOAT"
                    },
                )
            }
        }
    }

    // Received cash rows show in both layouts; the "confirm-" key prefix keeps their keys apart
    // from the float rows, which are keyed by bare id, and from the "settlement-" card keys.
    if (cashHandovers.isNotEmpty()) {
        item { SettlementSectionTitle("Efectivo recibido (transferencia / depósito)") }
        items(cashHandovers, key = { "confirm-${it.id}" }) { handover ->
            cashHandoverRow(
                handover = handover,
                expenseUsers = expenseUsers,
                accountState = accountState,
                onFunction = onFunction,
                accountScope = account, canExport = canExport, clock = clock, nowMillis = nowMillis
            )
        }
    }

    if (!isFinal) {
        // Float handovers are listed only before the settlement is final, with the account in view
        // passed in as the one being shown.
        if (floatHandovers.isNotEmpty()) {
            item { SettlementSectionTitle("Efectivo que dé al camino") }
            items(floatHandovers, key = { it.id }) { handover ->
                floatHandoverRow(shipment = handover, expenseUsers = expenseUsers, accountShown = account)
            }
        }
        // Presentar (o volver a presentar) la rendición de esta cuenta.
        if (canSubmit) {
            // The label switches to the resubmit wording when submissions already holds an entry
            // for this account; the click only raises submitRequested and leaves the submission
            // itself to whoever observes it.
            item {
                SecondaryActionButton(
                    text = if (submissions.containsKey(account))
                        "Volver a presentar mi rendición" else "Presentar mi rendición",
                    onClick = {
                        accountState.value = null
                        submitRequested.value = true
                    },
                )
            }
            // With no submission this shows the guidance text; otherwise it shows the declared
            // cash through PesoAmountFormat and the submission time through MomentFormat.
            item {
                // Estado de la rendición de esta cuenta: presentada con su
                // declarado y hora, o la guía previa.
                val presentada = submissions[account]
                Text(
                    text = if (presentada == null)
                        "Al terminar el viaje: contás el efectivo que tenés y lo presentás."
                    else
                        "Presentaste ${PesoAmountFormat.format(presentada.declaredCash)} el " +
                            "${MomentFormat.format(presentada.atMillis)}.",
                    color = Rutacash.colors.inkSoft,
                    fontSize = 12.sp,
                )
            }
        }
        // Sin línea propia ni efectivo dado: aviso de que no hay movimientos.
        if (settlementLine == null && floatHandovers.isEmpty()) {
            // This empty notice needs both no own settlement line and no float rows; pending
            // transfers alone do not hide it.
            item {
                Text(
                    "Todavía no hay movimientos de caja en este viaje.",
                    color = Rutacash.colors.inkSoft
                )
            }
        }
    } else {
        // An empty settlementLines list shows a single explanatory row instead of the section
        // title and cards.
        if (settlementLines.isEmpty()) {
            item {
                Text(
                    "No hay montos que liquidar (sin cobros, pagos ni gastos que se hicieron en efectivo).",
                    color = Rutacash.colors.inkSoft
                )
            }
        } else {
            item { SettlementSectionTitle("Liquidación por cuenta") }
            // Keys are built from accountId, with a blank id replaced by a fixed placeholder, so
            // each accountId, with blank counted once, must appear in only one line for the lazy
            // list keys to stay unique.
            items(settlementLines, key = { "settlement-${it.accountId.ifBlank { "sin-cuenta" }}" }) { line ->
                settlementCard(
                    line = line,
                    expenseUsers = expenseUsers,
                    userRoles = userRoles,
                    transfersOfTrip = transfers,
                    submissions = submissions,
                    expandedAccount = expandedAccount,
                    expenseRecords = expenseRecords,
                    trip = trip,
                    attachmentsByExpense = attachmentsByExpense,
                    expenseReviews = expenseReviews,
                    receipts = receipts,
                    receiptRecords = receiptRecords,
                    store = store,
                )
            }
        }

        // Gastos del viaje que cuentan para la liquidación.
        val cobrados = ExpenseReviews.countable(ExpenseLedger.forTrip(tripExpenses, trip.id), expenseFilter)
        // The countable expenses come from narrowing tripExpenses to this trip's id and then
        // applying expenseFilter through ExpenseReviews.countable; the card is omitted when
        // nothing is left.
        if (cobrados.isNotEmpty()) item {
            ExpensesTogetherCard(
                expenses = cobrados,
                expenseUsers = expenseUsers,
                userRoles = userRoles,
            )
        }
        // The export card supplies a description and a with-photos flag, and the callback forwards
        // them to submitSettlementExport together with the export rows, headers, totals, notes and
        // the attachment maps; accountState is forwarded as well.
        item {
            ExportCard { desc, conFotos ->
                submitSettlementExport(
                    trip = trip,
                    receiptRecords = receiptRecords,
                    cashRecords = cashRecords,
                    exportRows = exportRows,
                    exportHeaders = exportHeaders,
                    exportTotals = exportTotals,
                    expenseUsers = expenseUsers,
                    tripExpenses = tripExpenses,
                    expenseFilter = expenseFilter,
                    settlement = settlement,
                    exportNotes = exportNotes,
                    context = context,
                    accountState = accountState,
                    descripcion = desc,
                    conFotos = conFotos,
                )
            }
        }
        // This extra 12 dp gap is added only in the final layout, before the trailing spacer.
        item { Spacer(Modifier.height(12.dp)) }
    }
    // This 24 dp spacer is always the last row, so the final content is not flush with the bottom
    // of the list.
    item { Spacer(Modifier.height(24.dp)) }
}
