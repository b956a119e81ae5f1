package com.belrator.app.expenses

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.coachLabel
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

internal val expenseNavy: Color @Composable get() = Rutacash.colors.ink
/**
 * Transparent, so whatever is behind the list shows through.
 */
internal val expenseBackground @Composable get() = Color.Transparent
internal val expenseGreen @Composable get() = Rutacash.colors.paid
internal val expenseOrange @Composable get() = Rutacash.colors.warning

/** A change to the trip's expenses, applied by the host to its current list. */
typealias ExpenseCommand = (List<TripExpense>) -> ExpensesOutcome

/** A new review, applied by the host to its current reviews and expenses. */
typealias ExpenseReviewCommand = (List<ExpenseReview>, List<TripExpense>) -> ExpenseReviewsOutcome

/**
 * Trip expenses ledger.
 *
 * Lists the trip's expenses with their totals, lets permitted operators register and
 * void expenses and lets reviewers approve, observe or reject them, and shows a denied
 * screen to callers with no view, write or void key.
 *
 * Every change goes back through [onExpensesChange] or [onReviewsChange]: the host applies the
 * command to its current list, keeps the result and returns the denial, or null.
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
     * The receipt store. Optional: without it no receipt is taken or shown.
     */
    attachments: AttachmentStore? = null,
    onExpensesChange: (ExpenseCommand) -> ExpenseDenial?,
    onBack: () -> Unit,
    /**
     * Expense reviews of the company. Optional: without them no verdict shows.
     */
    reviews: List<ExpenseReview> = emptyList(),
    onReviewsChange: (ExpenseReviewCommand) -> ExpenseReviewDenial?,
    now: () -> Long = System::currentTimeMillis,
) {
    // Either the access policy's closed state or archiving counts as closed.
    val closed = TripAccessPolicy.isClosed(trip) || trip.archived
    val canRegister = ExpenseLedger.canRegister(trip, canRegisterExpenses)
    val canVoidAny = ExpenseLedger.canVoidAny(role, trip)
    val structuralEditor = TripAccessPolicy.isStructuralEditor(role)
    // Any one of the four keys opens the screen. canViewExpenses defaults to the write key, so a
    // caller passing only canRegisterExpenses grants viewing too.
    if (
        !canViewExpenses &&
        !canRegisterExpenses &&
        !canVoidAny &&
        !structuralEditor
    ) {
        ExpensesDeniedScreen(onBack)
        return
    }
    val ledger = remember(expenses, trip.id) { ExpenseLedger.forTrip(expenses, trip.id) }
    // Reviewing goes on over a settled trip; an approved or archived one is locked.
    val canReview = ExpenseReviews.canReview(role) && !ExpenseReviews.isLocked(trip)

    // Per-trip session state, kept across rotation. The expense being voided or reviewed is kept
    // by id, since saved state holds strings.
    val showForm = rememberSaveable(trip.id) { mutableStateOf(false) }
    val message = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    val voiding = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    val reviewingId = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    val reviewingVerdict = rememberSaveable(trip.id) { mutableStateOf(ExpenseVerdict.APPROVED.name) }

    // Back closes the register form.
    BackHandler(enabled = showForm.value) { showForm.value = false }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(expenseBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        tripExpenseItems(
            canRegister, structuralEditor, closed, ledger, trip, message, showForm, attachments,
            onExpensesChange, actorAccountId, now, reviews, accountNames, canReview, voiding,
            onReview = { expense, verdict ->
                message.value = null
                reviewingVerdict.value = verdict.name
                reviewingId.value = expense.id
            },
        )
    }

    voiding.value?.let { voidingId ->
        VoidExpenseDialog(
            expense = ledger.firstOrNull { it.id == voidingId },
            onDismiss = { voiding.value = null },
            onConfirm = { reason ->
                voidExpense(onExpensesChange, voidingId, actorAccountId, canVoidAny, closed, now, message, voiding, reason)
            },
        )
    }
    reviewingId.value?.let { expenseId ->
        val verdict = ExpenseVerdict.valueOf(reviewingVerdict.value)
        ReviewExpenseDialog(
            expense = ledger.firstOrNull { it.id == expenseId },
            verdict = verdict,
            onDismiss = { reviewingId.value = null },
            onConfirm = { note ->
                val denial = onReviewsChange(
                    ExpenseReviewsCommands.review(
                        expenseId, verdict, note, role, actorAccountId, ExpenseReviews.isLocked(trip), now(),
                    ),
                )
                // A denial shows in the notice card above the list; the dialog closes either way.
                message.value = denial?.let(ExpenseReviewMessages::text)
                reviewingId.value = null
            },
        )
    }
}

// Fills the list with the trip header, an optional notice, and either the expense form
// or the totals, the capture action and the expense rows.
private fun LazyListScope.tripExpenseItems(
    canRegister: Boolean,
    structuralEditor: Boolean,
    tripClosed: Boolean,
    expenses: List<TripExpense>,
    trip: Trip,
    message: MutableState<String?>,
    showForm: MutableState<Boolean>,
    attachments: AttachmentStore?,
    register: (ExpenseCommand) -> ExpenseDenial?,
    actorUid: String,
    now: () -> Long,
    reviews: List<ExpenseReview>,
    accountNames: Map<String, String>,
    canReview: Boolean,
    voidingId: MutableState<String?>,
    onReview: (TripExpense, ExpenseVerdict) -> Unit,
) {
    item {
        Text(
            "${trip.coachLabel} · ${trip.route} · ${trip.date}",
            color = Rutacash.colors.inkSoft,
            fontSize = 13.sp,
        )
    }
    message.value?.let { shown ->
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Rutacash.colors.dangerSoft),
            ) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(shown, color = Rutacash.colors.danger, fontWeight = FontWeight.SemiBold)
                    OutlinedButton(onClick = { message.value = null }, shape = RutacashShapes.button) { Text("Cerrar") }
                }
            }
        }
    }
    // While the form is open it replaces the totals, the capture action and the expense rows.
    if (showForm.value) {
        item {
            expenseFormItem(attachments, showForm, message, register, trip, actorUid, canRegister, tripClosed, now)
        }
    } else {
        item { ExpenseTotalsCard(expenses, reviews, accountNames) }
        if (canRegister) {
            item {
                // Clears any stale notice before opening the form, so an old denial does not
                // reappear when the form closes.
                PrimaryActionButton("+  Cargar un gasto", { message.value = null; showForm.value = true })
            }
        } else if (structuralEditor) {
            item { Text("El capturador puede cargar gastos. Tú los revisas abajo.", color = Rutacash.colors.inkSoft, fontSize = 13.sp) }
        }
        if (expenses.isEmpty()) {
            item { Text("Sin gastos registrados", color = Rutacash.colors.inkSoft, fontSize = 13.sp) }
        } else {
            // Newest expenses come first by atMillis, without changing the order of the list
            // passed in.
            val ordered = expenses.sortedByDescending { it.atMillis }
            // Keying rows by id keeps each row's state attached to its expense when a newer entry
            // moves the others down.
            items(ordered, key = { it.id }) { spent ->
                ExpenseRow(spent, reviews, accountNames, attachments, expenses, tripClosed, canReview, message, voidingId)
                // Reviewing needs a live original expense; reversals and voided ones have nothing
                // to review.
                if (canReview && !spent.isReversal && !ExpenseLedger.isReversed(expenses, spent.id)) {
                    ExpenseReviewActions(ExpenseReviews.verdictOf(reviews, spent.id)) { onReview(spent, it) }
                }
            }
        }
        item { Text("Operativo: gastos por corte. No disparan cobro, nómina, pago ni conciliación.", color = Rutacash.colors.inkSoft, fontSize = 12.sp) }
    }
}

@Composable
private fun LazyItemScope.expenseFormItem(
    attachments: AttachmentStore?,
    showForm: MutableState<Boolean>,
    message: MutableState<String?>,
    register: (ExpenseCommand) -> ExpenseDenial?,
    trip: Trip,
    actorUid: String,
    canRegister: Boolean,
    tripClosed: Boolean,
    now: () -> Long,
) {
    ExpenseFormContent(
        attachments,
        { showForm.value = false },
        { form ->
            val denial = register(
                ExpensesCommands.register(
                ExpenseRequest(trip.id, form.amount, form.concept, form.method, form.description, actorUid, form.receiptId, form.supplier, form.place),
                canRegister,
                tripClosed,
                now(),
            )
            )
            // A denial becomes the notice text, while a null denial (accepted) passes null and
            // clears any earlier notice.
            message.value = denial?.let(ExpenseMessages::text)
            // The form closes whether or not the command was denied, so a denial shows in the
            // notice card above the totals.
            showForm.value = false
        },
    )
}

private fun voidExpense(
    void: (ExpenseCommand) -> ExpenseDenial?,
    expenseId: String,
    actorUid: String,
    canVoidAny: Boolean,
    tripClosed: Boolean,
    now: () -> Long,
    message: MutableState<String?>,
    voidingId: MutableState<String?>,
    reason: String,
) {
    // The clock is read once per void attempt, when the command is built.
    val denial = void(ExpensesCommands.void(expenseId, reason, actorUid, canVoidAny, tripClosed, now()))
    message.value = denial?.let(ExpenseMessages::text)
    // The voiding id is cleared after every attempt, accepted or denied.
    voidingId.value = null
}

/** The verdicts a reviewer can give now: every one but the current. */
@Composable
private fun ExpenseReviewActions(current: ExpenseVerdict?, onPick: (ExpenseVerdict) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        (current?.let(ExpenseReviews::choicesFor) ?: ExpenseVerdict.entries).forEach { verdict ->
            OutlinedButton(onClick = { onPick(verdict) }, shape = RutacashShapes.button, modifier = Modifier.weight(1f)) {
                Text(reviewVerb(verdict), fontSize = 13.sp)
            }
        }
    }
}

private fun reviewVerb(verdict: ExpenseVerdict): String = when (verdict) {
    ExpenseVerdict.APPROVED -> "Aprobar"
    ExpenseVerdict.OBSERVED -> "Observar"
    ExpenseVerdict.REJECTED -> "Rechazar"
}

/** Motivo editable + aviso de que el gasto no se borra. */
@Composable
private fun VoidExpenseDialog(
    expense: TripExpense?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The reason is passed untrimmed. Confirm is enabled only when it has a non-whitespace
    // character.
    var reason by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Anular gasto / corregir error") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text =
                    "El gasto no se borra: queda con un contrasiento que lo neutraliza, " +
                        "con este motivo y tu cuenta." +
                        if (expense == null) "" else "\n\n${expense.concept.displayName}: ${expense.description}",
                    color = expenseNavy.copy(alpha = 0.78f),
                    fontSize = 13.sp,
                )
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("motivo") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(reason) },
                enabled = reason.isNotBlank(),
                shape = RutacashShapes.button,
            ) { Text("Anular gasto") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) {
                Text("Cancelar")
            }
        },
    )
}

/** Veredicto del revisor sobre un gasto, con su nota: obligatoria salvo para aprobar. */
@Composable
private fun ReviewExpenseDialog(
    expense: TripExpense?,
    verdict: ExpenseVerdict,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    var note by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${reviewVerb(verdict)} gasto") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (expense != null) {
                    Text(
                        "${expense.concept.displayName} · ${PesoAmountFormat.format(expense.amount)} · ${expense.description}",
                        color = expenseNavy.copy(alpha = 0.78f),
                        fontSize = 13.sp,
                    )
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text(if (verdict == ExpenseVerdict.APPROVED) "Nota (si querés)" else "Qué hay que aclarar") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(note) },
                enabled = verdict == ExpenseVerdict.APPROVED || note.isNotBlank(),
                shape = RutacashShapes.button,
            ) { Text(reviewVerb(verdict)) }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) { Text("Cancelar") }
        },
    )
}
