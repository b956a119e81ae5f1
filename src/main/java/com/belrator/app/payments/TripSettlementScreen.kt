/*
 * Builds the trip settlement screen from the trip's rosters, payments, closures, expenses, parcels
 * and cash handovers. It derives settlement lines, ledger history and totals, a company-money
 * reconciliation, the latest submissions and per-account expenses, and memoises each with remember
 * on exactly the inputs it reads. A LazyColumn passes all of this, along with the actor's own
 * line, pending amount and movements, to settlementSummaryItems. That call reports user choices
 * only through callbacks that set saveable state. The three flags showSubmit, handoverKind and
 * rejectHandoverId decide which dialogs are drawn after the list. Each dialog sends a command to
 * onSubmit or onCashChange, turns any denial into the shared message and clears its own flag.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.audit.SeatEvent
import com.belrator.app.cash.CashCommands
import com.belrator.app.cash.CashDenial
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashHandoverRequest
import com.belrator.app.cash.CashLedger
import com.belrator.app.cash.CashMessages
import com.belrator.app.cash.CashMovementKind
import com.belrator.app.cash.CashOutcome
import com.belrator.app.cash.CashRecipient
import com.belrator.app.cash.DeclareHandoverDialog
import com.belrator.app.cash.MyMoneyAccount
import com.belrator.app.cash.RejectHandoverDialog
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.export.Csv
import com.belrator.app.export.ShareFile
import com.belrator.app.export.TablePdf
import com.belrator.app.export.TableReport
import com.belrator.app.parcels.TripParcel
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import kotlin.text.Charsets
import kotlin.text.Regex

/**
 * Liquidación financiera del viaje. Quien no edita la estructura del viaje
 * sólo ve su propia línea de liquidación.
 */
@Composable
fun TripSettlementScreen(
    trip: Trip,
    role: UserRole,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    closures: List<SeatAssignmentClosure> = emptyList(),
    expenses: List<TripExpense> = emptyList(),
    parcels: List<TripParcel> = emptyList(),
    cashHandovers: List<CashHandover> = emptyList(),
    actorAccountId: String,
    accountNames: Map<String, String> = emptyMap(),
    accountRoles: Map<String, UserRole> = emptyMap(),
    onBack: () -> Unit,
    expenseReviews: List<ExpenseReview> = emptyList(),
    submissions: List<SettlementSubmission> = emptyList(),
    canSubmit: Boolean = false,
    onSubmit: (Long, String) -> SettlementSubmissionDenial? = { _, _ -> null },
    seatEvents: List<SeatEvent> = emptyList(),
    cashRecipients: List<CashRecipient> = emptyList(),
    canManageCash: Boolean = false,
    onCashChange: ((List<CashHandover>) -> CashOutcome) -> CashDenial? = { null },
    attachments: AttachmentStore? = null,
) {
    // Controls whether every participant's detail line is shown. Combined with tripReadOnly, it
    // also controls whether float may be handed out.
    val structural = TripAccessPolicy.isStructuralEditor(role)
    // The keys match every argument passed to TripSettlements.of. Passing a new input without also
    // adding it as a key would leave a stale settlement after that input changes.
    val settlement = remember(
        trip.id,
        passengerRoster,
        reservationRoster,
        payments,
        closures,
        expenses,
        parcels,
        expenseReviews,
    ) {
        TripSettlements.of(
            trip.id,
            passengerRoster,
            reservationRoster,
            payments,
            closures,
            expenses,
            parcels,
            expenseReviews,
        )
    }
    // Flattens each summary's history into one list of entries. This list feeds the reconciliation
    // and the summary items.
    val ledgerEntries = remember(trip.id, passengerRoster, reservationRoster, payments, closures) {
        TripLedgerView.summaries(
            trip.id,
            passengerRoster,
            reservationRoster,
            payments,
            closures,
        ).flatMap { it.history }
    }
    // Calls summaries again with the same inputs because totals takes the summaries themselves,
    // not the flattened history held in ledgerEntries.
    val ledger = remember(
        trip.id,
        passengerRoster,
        reservationRoster,
        payments,
        closures,
    ) {
        TripLedgerView.totals(
            TripLedgerView.summaries(
                trip.id,
                passengerRoster,
                reservationRoster,
                payments,
                closures,
            )
        )
    }
    // Keyed on the memoised settlement and ledgerEntries objects, so the reconciliation reruns
    // whenever either of them is recomputed.
    val reconciliation = remember(
        trip.id,
        settlement,
        cashHandovers,
        accountRoles,
        ledgerEntries,
        parcels,
    ) {
        CompanyMoneys.of(
            trip.id,
            settlement,
            cashHandovers,
            accountRoles,
            ledgerEntries,
            parcels,
        )
    }
    // Keeps one submission per account, the latest one, restricted to this trip.
    val latestSubmissions = remember(submissions, trip.id) {
        SettlementSubmissions.latestByAccount(submissions, trip.id)
    }
    val expensesByAccount = remember(trip.id, expenses, expenseReviews) {
        TripSettlements.expensesByAccount(trip.id, expenses, expenseReviews)
    }
    // Keyed on trip.id, so the flag survives a configuration change but resets when a different
    // trip is shown.
    var showSubmit by rememberSaveable(trip.id) { mutableStateOf(false) }
    // Holds the last error text to display, or null when there is none.
    var message by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    // Exporta el informe como PDF o CSV y lo comparte; avisa si no se pudo preparar.
    fun share(prefix: String, report: TableReport, pdf: Boolean) {
        // The PDF builder yields bytes directly. CSV text is encoded as UTF-8 before sharing.
        val bytes = if (pdf) {
            TablePdf.build(report)
        } else {
            Csv.build(report).toByteArray(Charsets.UTF_8)
        }
        // Any character other than a letter, digit, dot, underscore or hyphen becomes a hyphen.
        // For example, prefix "liq" with trip id "a/b 1" gives "liq-a/b 1.csv", which becomes
        // "liq-a-b-1.csv".
        val fileName = "$prefix-${trip.id}.${if (pdf) "pdf" else "csv"}"
            .replace(Regex("[^A-Za-z0-9._-]"), "-")
        // A failed share sets the message. A successful share leaves any earlier message
        // unchanged.
        if (!ShareFile.share(context, bytes, fileName, if (pdf) "application/pdf" else "text/csv", report.title)) {
            message = "No se pudo preparar el archivo para compartir."
        }
    }

    val participantLines = remember(settlement, cashHandovers) {
        SettlementMovements.participants(settlement, cashHandovers)
    }
    // Structural roles get every line. Others get a list holding only their own line, or an empty
    // list when no line matches actorAccountId.
    val visibleDetailAccounts = if (structural) {
        participantLines
    } else {
        listOfNotNull(participantLines.firstOrNull { it.accountId == actorAccountId })
    }
    val clock = LocalAppClock.current
    // A trip closed by policy or archived counts as read-only. This blocks structural editing and
    // is passed as tripClosed to both cash commands.
    val tripReadOnly = TripAccessPolicy.isClosed(trip) || trip.archived
    // The pending amount, own movements, rejection lookup and remainingOf all use this trip-only
    // list. participantLines still reads the full cashHandovers.
    val tripHandovers = remember(trip.id, cashHandovers) { CashLedger.forTrip(cashHandovers, trip.id) }

    // Binds tripHandovers so settlementSummaryItems can take a one-argument function reference.
    // The call resolves to the two-argument remainingOf with the same name.
    fun remainingOf(line: SettlementLine): Long = remainingOf(tripHandovers, line)

    // Sin rol conocido se asume que la cuenta entrega efectivo.
    fun handsOver(line: SettlementLine): Boolean = handsOver(accountRoles, line)

    // Computed once and reused as the canOperate check in a declared handover and in the summary
    // items.
    val canOperateCash = CashLedger.canOperate(trip, canManageCash)
    val handsCash = CashLedger.canHandOverSettlement(role)
    val structuralEditable = structural && !tripReadOnly
    // Looks up the settlement line for the actor.
    val ownLine = settlement.lineFor(actorAccountId)
    // Takes the actor's settlement line and subtracts what this trip's handovers already account
    // for. The result is the default amount in the submit dialog and the available amount when
    // declaring a handover.
    val pendingSettlement = MyMoneyAccount.remaining(ownLine, tripHandovers, actorAccountId)
    // Handovers in this trip that CashLedger.pendingFor reports as pending for the actor.
    val pendingHandovers = remember(tripHandovers, actorAccountId) {
        CashLedger.pendingFor(tripHandovers, actorAccountId)
    }
    // Keeps handovers where the actor is sender or receiver. A handover with the actor on both
    // sides still appears only once.
    val ownMovements = remember(tripHandovers, actorAccountId) {
        tripHandovers.filter { it.fromAccountId == actorAccountId || it.toAccountId == actorAccountId }
    }
    // Stores the enum name as a String so the choice can be saved, and parses it back further
    // down.
    var handoverKind by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    var rejectHandoverId by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    // Holds the detail key chosen in the summary items, or null when none is selected.
    var selectedDetail by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(SettlementBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every derived value and callback goes in through this one call. The callbacks only
        // assign the state variables above, so any dialog they open appears on the next
        // recomposition.
        settlementSummaryItems(
            structural = structural,
            ownLine = ownLine,
            canOperateCash = canOperateCash,
            handsCash = handsCash,
            cashRecipients = cashRecipients,
            pendingSettlement = pendingSettlement,
            structuralEditable = structuralEditable,
            pendingHandovers = pendingHandovers,
            ownMovements = ownMovements,
            canSubmit = canSubmit,
            accountLines = visibleDetailAccounts,
            expenses = expenses,
            trip = trip,
            expenseReviews = expenseReviews,
            savedMessage = message,
            onMessage = { message = it },
            actorAccountId = actorAccountId,
            onDeclareHandover = { kind -> handoverKind = kind.name },
            settlement = settlement,
            reconciliation = reconciliation,
            accountNames = accountNames,
            accountRoles = accountRoles,
            onCashChange = onCashChange,
            tripReadOnly = tripReadOnly,
            clock = clock,
            onRejectHandover = { handoverId -> rejectHandoverId = handoverId },
            latestSubmissions = latestSubmissions,
            onOpenSubmit = { showSubmit = true },
            selectedDetail = selectedDetail,
            onSelectDetail = { selectedDetail = it },
            cashHandovers = cashHandovers,
            expensesByAccount = expensesByAccount,
            ledgerEntries = ledgerEntries,
            parcels = parcels,
            passengerRoster = passengerRoster,
            attachments = attachments,
            reservationRoster = reservationRoster,
            payments = payments,
            closures = closures,
            seatEvents = seatEvents,
            submissions = submissions,
            remainingOf = ::remainingOf,
            handsOver = ::handsOver,
            onShare = ::share,
        )
    }

    // The dialog's dismiss lambda and its confirm lambda both clear showSubmit.
    if (showSubmit) {
        PresentSettlementDialog(
            pendingSettlement,
            { showSubmit = false },
        ) { amount, note ->
            // Without a real amount the calculated one is presented.
            val denial = onSubmit(amount ?: pendingSettlement, note)
            // A successful submission sets the message to null, which clears any earlier error.
            message = if (denial != null) SettlementSubmissionMessages.text(denial) else null
            showSubmit = false
        }
    }

    // A stored name that matches no CashMovementKind yields null through runCatching, so no dialog
    // opens and nothing is thrown.
    val kind = handoverKind?.let { runCatching { CashMovementKind.valueOf(it) }.getOrNull() }
    if (kind != null) {
        // The actor is removed from the recipient list so they cannot declare a handover to
        // themselves. The request carries the pending amount as its available balance along with
        // the float and settlement permissions.
        DeclareHandoverDialog(
            kind,
            pendingSettlement,
            cashRecipients.filterNot { it.accountId == actorAccountId },
            { handoverKind = null },
        ) { amount, recipientId, note ->
            val denial = onCashChange(
                CashCommands.declare(
                    request = CashHandoverRequest(trip.id, amount, actorAccountId, recipientId, kind, note),
                    canOperate = canOperateCash,
                    tripClosed = tripReadOnly,
                    availableToHandOver = pendingSettlement,
                    canHandOutFloat = structuralEditable,
                    canHandOverSettlement = handsCash,
                    nowMillis = clock.now(),
                )
            )
            // A denial is shown with a fixed prefix. Success sets the message to null. Either way,
            // handoverKind is cleared to close the dialog.
            message = denial?.let { "No se pudo registrar: " + CashMessages.text(it) }
            handoverKind = null
        }
    }

    // Copying the id into a local val lets the null check smart-cast it. It also lets the confirm
    // lambda capture a fixed id.
    val rejectId = rejectHandoverId
    if (rejectId != null) {
        // Gives null when the id is not among this trip's handovers, and the dialog still receives
        // that null.
        val handover = tripHandovers.firstOrNull { it.id == rejectId }
        RejectHandoverDialog(
            handover,
            accountNames,
            { rejectHandoverId = null },
        ) { reason ->
            val denial = onCashChange(
                CashCommands.resolve(
                    handoverId = rejectId,
                    actorAccountId = actorAccountId,
                    confirm = false,
                    reason = reason,
                    tripClosed = tripReadOnly,
                    nowMillis = clock.now(),
                )
            )
            // Same message handling as a declared handover. The confirm flag false marks this
            // resolution as a rejection carrying the given reason.
            message = denial?.let { "No se pudo registrar: " + CashMessages.text(it) }
            rejectHandoverId = null
        }
    }
}
