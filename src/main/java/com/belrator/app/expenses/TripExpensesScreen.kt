/*
 * Renders one trip's expense ledger: a header with the register sheet, balance and status notices,
 * a summary, keyed expense rows with receipts and reviews, and a void dialog. The caller's
 * expenses are built into a ledger for this trip, and its effective view drives the summary, the
 * balance and the review lookup. Every write goes through onExpensesChange: the screen passes a
 * function from the current list to an ExpensesOutcome and gets back an ExpenseDenial. The
 * denial's message becomes the shared feedback notice, and its permitted flag decides whether the
 * sheet or dialog closes. Session state is saved per trip id, so switching trips resets it.
 */
package com.belrator.app.expenses

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.ui.theme.Rutacash

private val expenseNavy: Color @Composable get() = Rutacash.colors.ink
private val expenseBackground @Composable get() = Color.Transparent
private val expenseGreen @Composable get() = Rutacash.colors.paid
private val expenseOrange @Composable get() = Rutacash.colors.warning

/**
 * Trip expenses ledger.
 *
 * Lists the trip's expenses with their summary, lets permitted operators register and
 * void expenses, and shows a denied screen to callers with no view, write or void key.
 */
@Composable
fun TripExpensesScreen(
    trip: Trip,
    role: UserRole,
    canRegisterExpenses: Boolean,
    /**
     * Visibility key, separate from the write key [canRegisterExpenses]. Defaults to
     * the write key.
     */
    canViewExpenses: Boolean = canRegisterExpenses,
    expenses: List<TripExpense>,
    actorAccountId: String,
    /**
     * Display names by account id.
     */
    accountNames: Map<String, String> = emptyMap(),
    /**
     * The company's shared receipt albums. Optional: without it no receipt resolves.
     */
    attachments: AttachmentStore? = null,
    onExpensesChange: (((List<TripExpense>) -> ExpensesOutcome)) -> ExpenseDenial,
    onBack: () -> Unit,
    /**
     * Expense reviews on the company board. Optional: without them no verdict shows.
     */
    reviews: List<ExpenseReview> = emptyList(),
    now: () -> Long = System::currentTimeMillis,
) {
    // A trip counts as closed when the access policy says so or when it is archived. The flag is
    // passed into both the register and void commands and controls the closed notice.
    val closed = TripAccessPolicy.isClosed(trip) || trip.archived
    // This flag gates the contract gate, the register button, the sheet, and each row's
    // canRequest.
    val canRegister = ExpenseLedger.canRegister(trip, canRegisterExpenses)
    // The void key depends on the role and the trip, not on the write key.
    val canVoidAny = ExpenseLedger.canVoidAny(role, trip)

    // The view key, the write key, the void key or structural editing opens the screen.
    val structuralEditor = TripAccessPolicy.isStructuralEditor(role)
    // The screen opens when any one of the four keys is present. For example, a caller without
    // view, write or void keys and with a non-structural role gets the denied screen.
    if (
        !canViewExpenses &&
        !canRegisterExpenses &&
        !canVoidAny &&
        !structuralEditor
    ) {
        // The return ends this composition pass, so no ledger, saved state or back handler is
        // created for a denied caller.
        ExpensesDeniedScreen(onBack)
        return
    }

    // The ledger is rebuilt only when the expenses list instance or the trip id changes.
    val ledger = remember(expenses, trip.id) { ExpenseLedger.forTrip(expenses, trip.id) }
    // This cached effective view is what the void dialog searches, outside the list scope.
    val view = remember(ledger) { ExpenseLedger.effective(ledger) }

    // Per-trip session state, kept across rotation.
    val pendingRegister = rememberSaveable(trip.id) { mutableStateOf(false) }
    // The id of the expense whose void dialog is open. A null value means no dialog is shown.
    val pendingVoid = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    // One shared notice for register denials, void denials and rejected reviews. Each new write
    // replaces whatever message was there before.
    val feedback = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }

    // Back closes the register sheet.
    BackHandler(enabled = pendingRegister.value) { pendingRegister.value = false }

    // Each item has a stable key, so rows keep their state when notices above them appear or
    // disappear.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(expenseBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The view is computed again each time the list content is built. It shadows the outer
        // view, and the balance, summary, empty check and review commits in this scope use it.
        val view = ExpenseLedger.effective(ledger)
        // A null balance hides both the allocation notice and the overspend notice.
        val balance = tripLimitBalance(trip, view)
        // Attachment id by receipt key for this trip.
        val receipts = attachments?.forTripBlocking(trip.id)
            ?.associateBy({ it.key }, { it.id })
            .orEmpty()

        // ── header ─────────────────────────────────────────────────────
        item("head") {
            SectionHeader(
                "Gastos del viaje",
                index = 3,
                total = 10,
                caption = "EVIDENCIA",
            )

            // Only offered when this operator may register an expense.
            if (canRegister) {
                // The request gate and the button appear only when registering is allowed. A
                // closed trip or a missing write key hides both.
                ContractualRequestGate(
                    surface = "la rendición del viaje",
                    cost = "el importe leído del comprobante",
                    condition = "queda en el rastro",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // The button only raises the flag. The sheet appears on the next recomposition,
                // and Back lowers the flag again.
                SoleAuthorityButton(
                    text = "Registrar gasto de viaje",
                    tone = ButtonTone.Secondary,
                    icon = Icons.Outlined.Receipt,
                    onClick = { pendingRegister.value = true },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                )
                // The sheet registers through onExpensesChange like the void below; a denied
                // register keeps it open.
                if (pendingRegister.value) {
                    // The trip id, the actor, closed, canRegister and now() are all read when the
                    // form is submitted, not when the sheet opens.
                    ExpenseFormContent(attachments, { pendingRegister.value = false }) { form ->
                        val denial = onExpensesChange(
                            ExpensesCommands.register(
                                ExpenseRequest(trip.id, form.amount, form.concept, form.method, form.description, actorAccountId, form.receiptId, form.supplier, form.place),
                                canRegister,
                                closed,
                                now(),
                            ),
                        )
                        // This replaces any earlier notice with the message from this denial.
                        feedback.value = denial.message
                        // The sheet closes only on a permitted register, so the operator can retry
                        // a denied one without losing the form.
                        if (denial.permitted) pendingRegister.value = false
                    }
                }
            }

            // The allocation notice quotes the non-voided total and stays in the header whenever a
            // balance exists.
            if (balance != null) {
                LedgerNotice(
                    title = "Asignación del viaje",
                    body = "Recuadro menos comprobantes no anulados (${brl(balance.total)}). " +
                        "El de abajo no se mueve: cambia el dinero que el conductor recibe.",
                    tone = ButtonTone.Primary,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
        }

        // Overspend is shown here, not corrected.
        if (balance != null && balance.remaining < 0.0) {
            // The check is strict: a remaining of -0.01 shows this warning, while exactly 0.0 does
            // not. The amount is only displayed and never adjusted.
            item("overspent") {
                LedgerNotice(
                    title = "Gastado por encima de la asignación",
                    body =
                        "Los comprobantes suman ${brl(balance.spent)} y el recuadro es de " +
                            "${brl(balance.limit)}. La diferencia la asume la operación → " +
                            "vía FINAN al cerrar el viaje: la app no la rebaja.",
                    tone = ButtonTone.Warning,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
        }

        // Set by a register or void denial message or a rejected review. It stays shown, across
        // rotation, until the next register or void writes a new message.
        if (feedback.value != null) {
            // The notice reads the saved feedback state, so a denial stays visible after rotation.
            item("feedback") {
                LedgerNotice(
                    title = "Ledger protegido",
                    body = feedback.value.orEmpty(),
                    tone = ButtonTone.Warning,
                    modifier = Modifier.padding(bottom = 8.dp),
                    accent = expenseOrange,
                )
            }
        }

        // A closed trip still lists its expenses. This notice only explains why they can no longer
        // be changed.
        if (closed) {
            item("closed") {
                LedgerNotice(
                    title = "Registros del viaje cerrados",
                    body = TripAccessPolicy.CLOSED_EDITOR_BODY,
                    tone = ButtonTone.Primary,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
        }

        // ── summary ────────────────────────────────────────────────────
        item("summary") {
            // Totals come from the effective view, while the counts come from the full ledger, so
            // hidden entries are reported without being summed.
            ExpenseSummary(
                summary = ExpenseLedger.summarize(view),
                effectiveCount = ExpenseLedger.effectiveCount(ledger),
                hidden = ExpenseLedger.hidden(ledger),
            )
        }

        // ── ledger ─────────────────────────────────────────────────────
        if (view.isEmpty()) {
            // The body text is picked in order. With canRegister, it gives the register hint.
            // Otherwise a closed trip gets the closed text, and an open trip gets the waiting
            // text.
            item("empty") {
                EmptyState(
                    icon = Icons.Outlined.Receipt,
                    title = "Todavía nadie registró gastos en este viaje",
                    body = if (canRegister) "Tocá \"Registrar gasto de viaje\" y leemos el comprobante con IA."
                    else TripAccessPolicy.CLOSED_EDITOR_BODY.takeIf { closed }
                        ?: "Cuando el operador registre sus comprobantes, van a aparecer acá.",
                )
            }
            // Returning here skips the review lookup, the rows and the footer when the view is
            // empty.
            return@LazyColumn
        }

        // Effective reviews of this trip, keyed by expense.
        val reviewsByExpense = ExpenseReviewLedger.effectiveFor(
            tripId = trip.id,
            subject = ExpenseSubject.GASTO,
            reviews = reviews,
        ).associateBy { it.expenseId }

        // Rows are keyed by expense id, so ids must be unique within rows, because duplicate keys
        // in a LazyColumn throw. Voided names fall back to "un operador" when missing or blank.
        // Receipt presence is checked against AttachmentStore.EMPTY when no store is given.
        val rows = ExpenseLedger.ledger(ledger)
        itemsIndexed(rows, key = { _, e -> e.id }) { index, expense ->
            TripExpenseRow(
                expense = expense,
                voidedBy = accountNames[expense.voidedByAccountId].orEmpty().ifBlank { "un operador" },
                receipt = receiptEvidence(
                    expense = expense,
                    attachmentId = receipts[expense.key],
                    hasReceipt = expense.key in (attachments ?: AttachmentStore.EMPTY)
                        .presenceForTripBlocking(trip.id),
                    attachments = attachments,
                ),
                harness = this@itemsIndexed,
                canRequest = canRegister,
                canVoid = canVoidAny,
                index = index,
                total = rows.size,
                onRequestVoid = { pendingVoid.value = expense.id },
                review = reviewsByExpense[expense.id],
                onCommitReview = { decided ->
                    when (val outcome = commitReview(decided, view)) {
                        is ExpensesOutcome.Accept -> ExpenseReviewLedger.foldInto(
                            ledger = ledger,
                            review = decided,
                            actor = ActorRef(
                                accountId = actorAccountId,
                                displayName = accountNames[actorAccountId].orEmpty(),
                            ),
                        )

                        // A rejected review returns null and sets the feedback notice. An accepted
                        // one returns whatever foldInto produces for this ledger and actor.
                        ExpensesOutcome.Reject -> {
                            feedback.value = "Ese gasto no existe en este viaje."
                            null
                        }
                    }
                },
            )
        }

        // The footer is added only when the view has at least one expense.
        item("footer") {
            LedgerFootnote(closed)
        }
    }

    // ── void dialog ────────────────────────────────────────────────────
    val voidingId = pendingVoid.value
    // The dialog is drawn after the list, outside the LazyColumn, so it does not scroll with the
    // rows.
    if (voidingId != null) {
        // The lookup tries the effective view first and then the whole ledger. If the id is in
        // neither, target is null and is passed to the dialog unchanged.
        val target = view.firstOrNull { it.id == voidingId }
            ?: ledger.firstOrNull { it.id == voidingId }
        // On confirm, commitVoid runs on the list supplied by onExpensesChange, with the reason
        // and now() taken at that moment. The dialog closes only on a permitted void of an open
        // trip.
        VoidExpenseDialog(
            expense = target,
            onDismiss = { pendingVoid.value = null },
            onConfirm = { reason ->
                val denial = onExpensesChange { current ->
                    commitVoid(
                        current = current,
                        expenseId = voidingId,
                        actor = actorAccountId,
                        canVoid = canVoidAny,
                        exists = true,
                        tripClosed = closed,
                        reason = reason,
                        at = now(),
                    )
                }
                feedback.value = denial.message
                // A denied void keeps the dialog open.
                if (!closed && denial.permitted) pendingVoid.value = null
            },
        )
    }
}
