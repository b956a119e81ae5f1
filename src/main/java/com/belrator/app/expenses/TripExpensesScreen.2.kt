package com.belrator.app.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.trips.Trip
import com.belrator.app.trips.getCoachLabel
import com.belrator.app.trips.getRoute
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

private fun readShowForm(state: MutableState<Boolean>): Boolean = state.value

private fun setShowForm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readReason(state: MutableState<String?>): String? = state.value

private fun readNotice(state: MutableState<String?>): String? = state.value

// Fills the list with the trip header, an optional notice, and either the expense form
// or the totals, the capture action and the expense rows.
private fun LazyListScope.tripExpenseItems(
    canRegister: Boolean,
    isOwner: Boolean,
    expenses: List<TripExpense>,
    trip: Trip,
    message: MutableState<String?>,
    showForm: MutableState<Boolean>,
    attachments: AttachmentStore,
    register: (ExpenseCommand) -> ExpenseDenial?,
    actorUid: String?,
    nextId: () -> Long,
    reviews: List<ExpenseReview>,
    menus: Map<String, String>,
    canReview: Boolean,
    reason: MutableState<String?>,
) {
    item {
        Text(
            "${getCoachLabel(trip)} · ${getRoute(trip)} · ${trip.date}",
            color = Rutacash.colors.inkSoft,
            fontSize = 13.sp,
        )
    }
    readNotice(message)?.let { shown ->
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
                    OutlinedButton(onClick = { setMessage(message, null) }, shape = RutacashShapes.button) { Text("Cerrar") }
                }
            }
        }
    }
    // While the form is open it replaces the totals, the capture action and the expense rows.
    if (readShowForm(showForm)) {
        item {
            expenseFormItem(attachments, showForm, message, register, trip, actorUid, canRegister, isOwner, nextId)
        }
    } else {
        item { ExpenseTotalsCard(expenses, reviews, menus) }
        if (canRegister) {
            item {
                // Clears any stale notice before opening the form, so an old denial does not
                // reappear when the form closes.
                PrimaryActionButton("+  Cargar un gasto", { setMessage(message, null); setShowForm(showForm, true) })
            }
        } else if (isOwner) {
            item { Text("El capturador puede cargar gastos. Tú los revisas abajo.", color = Rutacash.colors.inkSoft, fontSize = 13.sp) }
        }
        if (expenses.isEmpty()) {
            item { Text("Sin gastos registrados", color = Rutacash.colors.inkSoft, fontSize = 13.sp) }
        } else {
            // Newest expenses come first by createdAt, without changing the order of the list
            // passed in.
            val ordered = expenses.sortedByDescending { it.createdAt }
            // Keying rows by id keeps each row's state attached to its expense when a newer entry
            // moves the others down.
            items(ordered, key = { it.id }) { spent ->
                ExpenseRow(spent, reviews, menus, attachments, expenses, isOwner, canReview, message, reason)
            }
        }
        item { Text("Operativo: gastos por corte. No disparan cobro, nómina, pago ni conciliación.", color = Rutacash.colors.inkSoft, fontSize = 12.sp) }
    }
}

@Composable
private fun LazyItemScope.expenseFormItem(
    attachments: AttachmentStore,
    showForm: MutableState<Boolean>,
    message: MutableState<String?>,
    register: (ExpenseCommand) -> ExpenseDenial?,
    trip: Trip,
    actorUid: String?,
    canRegister: Boolean,
    isOwner: Boolean,
    nextId: () -> Long,
) {
    ExpenseFormContent(
        attachments,
        { setShowForm(showForm, false) },
        { form ->
            val denial = register(
                ExpensesCommands.register(
                ExpenseRequest(trip.id, form.amount, form.concept, form.method, form.description, actorUid, form.receiptId, form.supplier, form.place),
                canRegister,
                isOwner,
                nextId(),
            )
            )
            // A denial becomes the notice text, while a null denial (accepted) passes null and
            // clears any earlier notice.
            setMessage(message, denial?.let(ExpenseMessages::text))
            // The form closes whether or not the command was denied, so a denial shows in the
            // notice card above the totals.
            setShowForm(showForm, false)
        },
    )
}

private fun voidExpense(
    void: (ExpenseCommand) -> ExpenseDenial?,
    expenseId: String?,
    actorUid: String?,
    canReview: Boolean,
    isOwner: Boolean,
    nextId: () -> Long,
    message: MutableState<String?>,
    reason: MutableState<String?>,
    value: String,
) {
    // nextId is called once per void attempt, so every command gets its own number even when it is
    // denied.
    val denial = void(ExpensesCommands.void(expenseId, value, actorUid, canReview, isOwner, nextId()))
    setMessage(message, denial?.let(ExpenseMessages::text))
    // The reason is cleared after every attempt, accepted or denied.
    setReason(reason, null)
}
