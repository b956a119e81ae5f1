/*
 * Shows one trip's cash: what the viewer still has to hand over, the handovers waiting for them to
 * confirm, and the trip's handover list. TripCashScreen checks access, builds the trip ledger and
 * the viewer's settlement line, and derives from them the amount available and the permission
 * flags that decide which buttons appear. The declare and reject dialogs open from saved state.
 * Their confirmations go through CashCommands into onCashChange, and any denial it returns becomes
 * the warning shown under the header. The cards and nameOf below render individual handovers and
 * turn account ids into names.
 */
package com.belrator.app.cash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.layout.SectionLabel
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.MyAccountCard
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PendingHandoverItem
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.TripSettlements
import com.belrator.app.payments.handoverItems
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.route
import com.belrator.app.layout.BigChoiceTile
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/*
 * ¿Lo tengo yo en la mano? — cada quien declara lo que entregó y el que
 * lo recibe confirma. La declaración queda abierta hasta la confirmación
 * (o el rechazo con motivo).
 */

private val cashNavy: Color @Composable get() = Rutacash.colors.ink
/**
 * These colours are read from the current Rutacash theme on every access, so they can only be used
 * during composition.
 */
private val cashGreen: Color @Composable get() = Rutacash.colors.paid
private val cashOrange: Color @Composable get() = Rutacash.colors.warning
private val cashPetrol: Color @Composable get() = Rutacash.colors.accent

/**
 * Caja del viaje: lo que me queda por entregar, entregar efectivo o dar caja para el camino, las
 * entregas que me toca confirmar o rechazar y las entregas del viaje. Toda escritura sale por
 * [onCashChange], que aplica el cambio a la lista de entregas y devuelve el rechazo si lo hubo.
 */
@Composable
fun TripCashScreen(
    trip: Trip,
    role: UserRole,
    actorAccountId: String,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    closures: List<SeatAssignmentClosure> = emptyList(),
    expenses: List<TripExpense> = emptyList(),
    parcels: List<TripParcel> = emptyList(),
    expenseReviews: List<ExpenseReview> = emptyList(),
    cashHandovers: List<CashHandover>,
    accountNames: Map<String, String> = emptyMap(),
    cashRecipients: List<CashRecipient> = emptyList(),
    canManageCash: Boolean,
    onCashChange: (CashChange) -> CashDenial?,
    onBack: () -> Unit,
) {
    // A viewer who can't manage cash and whose role doesn't see every handover gets only a notice
    // and a back button. The return skips all the state and commands below.
    if (!canManageCash && !CashLedger.seesEveryHandover(role)) {
        Column(
            modifier = Modifier.fillMaxSize().padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        ) {
            Text("Caja no autorizada", color = cashNavy, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
            Text("Tu cuenta no maneja la caja de este viaje.", color = cashNavy.copy(alpha = .7f))
            OutlinedButton(onClick = onBack, shape = RutacashShapes.button) { Text("Volver") }
        }
        return
    }
    // The clock stamps every command sent from this screen, both declarations and rejections.
    val clock = LocalAppClock.current
    // Archived trips count as closed even when the access policy says otherwise. The flag is
    // passed to every command and to the pending items.
    val tripClosed = TripAccessPolicy.isClosed(trip) || trip.archived
    // The ledger is rebuilt only when the trip id or the handover list changes, not on every
    // recomposition.
    val ledger = remember(trip.id, cashHandovers) { CashLedger.forTrip(cashHandovers, trip.id) }
    // Every settlement input is a key, so a change in any payment, closure, expense, parcel or
    // review recomputes the viewer's line.
    val ownLine = remember(trip.id, passengerRoster, reservationRoster, payments, closures, expenses, parcels, expenseReviews) {
        TripSettlements.of(trip.id, passengerRoster, reservationRoster, payments, closures, expenses, parcels, expenseReviews)
            .lineFor(actorAccountId)
    }
    // Computed on every composition rather than remembered. It is the amount the viewer still has
    // to hand over after subtracting ledger entries. It gates the settlement button, prefills the
    // dialog and caps settlement amounts.
    val available = MyMoneyAccount.remaining(ownLine, ledger, actorAccountId)
    // canOperate controls both action buttons. handsCash shows the account card.
    // structuralEditable lets only structural editors on an open trip hand out a float.
    val canOperate = CashLedger.canOperate(trip, canManageCash)
    val handsCash = CashLedger.canHandOverSettlement(role)
    val structuralEditable = TripAccessPolicy.isStructuralEditor(role) && !tripClosed
    // pending feeds the "Para confirmar" section. When it is empty, that section and its label are
    // left out entirely.
    val pending = CashLedger.pendingFor(ledger, actorAccountId)
    // Gerencia y Administración ven todas las entregas; el resto, las suyas.
    val shown = if (CashLedger.seesEveryHandover(role)) ledger
    else ledger.filter { it.fromAccountId == actorAccountId || it.toAccountId == actorAccountId }
    // These states are keyed by trip id, so opening another trip starts clean. They survive
    // configuration changes. message and rejectingId are kept as holders so PendingHandoverItem
    // receives the state objects themselves.
    val message = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    val rejectingId = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    var declaring by rememberSaveable(trip.id) { mutableStateOf<CashMovementKind?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Caja", color = cashNavy, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
                Text("${trip.route} · ${trip.date}", color = cashNavy.copy(alpha = .72f), fontSize = 13.sp)
            }
        }
        // The warning stays until a later command returns no denial, because each command result
        // overwrites it with the denial text or null.
        message.value?.let { text ->
            item { Text(text, color = cashOrange, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        }
        // The account card appears for any role that hands over settlements, even when the trip no
        // longer allows operations.
        if (handsCash) item { MyAccountCard(MyMoneyAccount.steps(ownLine, ledger, actorAccountId), available) }
        // The settlement button needs something left to hand over. With available at 0, the card
        // still shows but the button does not.
        if (canOperate && handsCash && available > 0L) item {
            PrimaryActionButton(text = "Entregar efectivo", onClick = { declaring = CashMovementKind.SETTLEMENT })
        }
        // A float can be handed out regardless of what the viewer owes. This button ignores
        // available.
        if (canOperate && structuralEditable) item {
            SecondaryActionButton(text = "Dar caja para el camino", onClick = { declaring = CashMovementKind.FLOAT })
        }
        // One PendingHandoverItem is built per composition and reused for every index. Keys must
        // be unique across the whole LazyColumn, and the "recibir-" prefix separates them from
        // other keys built from the same handover ids.
        if (pending.isNotEmpty()) {
            item { SectionLabel("Para confirmar") }
            val pendingItem = PendingHandoverItem(pending, accountNames, message, onCashChange, actorAccountId, tripClosed, clock, rejectingId)
            items(pending.size, key = { "recibir-${pending[it].id}" }) { index -> pendingItem(this, index) }
        }
        item { SectionLabel("Entregas") }
        // The empty text depends on the filtered list. A viewer with only other people's handovers
        // in the trip sees it even though the ledger isn't empty.
        if (shown.isEmpty()) item {
            Text("Todavía no hay entregas de caja en este viaje.", color = cashNavy.copy(alpha = .62f), fontSize = 13.sp)
        }
        handoverItems(shown, accountNames, actorAccountId)
    }

    // The viewer is removed from the recipients, so the dialog never offers handing cash to
    // oneself. declare receives the same permission flags and available amount again and can
    // refuse. The dialog closes whether or not a denial came back, and the denial appears in the
    // warning at the top.
    declaring?.let { kind ->
        DeclareHandoverDialog(kind, available, cashRecipients.filterNot { it.accountId == actorAccountId }, { declaring = null }) { amount, toAccountId, note ->
            val denial = onCashChange(
                CashCommands.declare(
                    CashHandoverRequest(trip.id, amount, actorAccountId, toAccountId, kind, note),
                    canOperate = canOperate,
                    tripClosed = tripClosed,
                    availableToHandOver = available,
                    canHandOutFloat = structuralEditable,
                    canHandOverSettlement = handsCash,
                    nowMillis = clock.now(),
                )
            )
            message.value = denial?.let(CashMessages::text)
            declaring = null
        }
    }
    // The handover is looked up in the current ledger and may be null if it is no longer there.
    // The dialog then shows only its general text. resolve is called with false and the typed
    // reason, and the dialog closes after either outcome.
    rejectingId.value?.let { id ->
        RejectHandoverDialog(ledger.firstOrNull { it.id == id }, accountNames, { rejectingId.value = null }) { reason ->
            val denial = onCashChange(CashCommands.resolve(id, actorAccountId, false, reason, tripClosed, clock.now()))
            message.value = denial?.let(CashMessages::text)
            rejectingId.value = null
        }
    }
}

/**
 * Quien recibió la plata pero todavía no lo confirma desde su teléfono.
 * Confirmar = «sí, esto es mío, la tengo yo».
 */
@Composable
fun PendingHandoverCard(
    handover: CashHandover,
    accountNames: Map<String, String>,
    onConfirm: () -> Unit,
    onReject: () -> Unit,
) {
    // The card keeps no state. Confirming and rejecting are entirely up to the callbacks the
    // caller passes.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A float is announced as the initial cash. Any other kind just says who handed it
            // over. Long names are cut to one line.
            Text(
                text = if (handover.kind == CashMovementKind.FLOAT) {
                    "${nameOf(handover.fromAccountId, accountNames)} te entregó la caja inicial"
                } else {
                    "${nameOf(handover.fromAccountId, accountNames)} te entregó"
                },
                color = cashNavy,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                PesoAmountFormat.format(handover.amount),
                color = cashGreen,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
            // The note line appears only when the note has visible characters.
            if (handover.note.isNotBlank()) {
                Text(handover.note, color = cashNavy.copy(alpha = .72f), fontSize = 13.sp)
            }
            Text(
                "Confirmá sólo si la tenés en la mano: confirmar es decir que esta plata es tuya.",
                color = cashNavy.copy(alpha = .62f),
                fontSize = 12.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons share the row equally. The confirm button is green like paid
                // amounts, to match the warning text above it.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    shape = RutacashShapes.button,
                    colors = ButtonDefaults.buttonColors(containerColor = cashGreen),
                ) { Text("Recibí, lo tengo") }
                OutlinedButton(
                    onClick = onReject,
                    modifier = Modifier.weight(1f),
                    shape = RutacashShapes.button,
                ) { Text("Rechazar") }
            }
        }
    }
}

/** Una entrega: de quién a quién, cuánto y en qué estado. */
@Composable
fun HandoverCard(
    handover: CashHandover,
    accountNames: Map<String, String>,
    /** Cuenta de quien mira, para marcar si entregó o recibió la plata. */
    actorAccountId: String,
) {
    // The when covers every status, so adding a status won't compile until a colour is chosen
    // here. The same colour marks the amount and the kind/status line.
    val statusColor = when (handover.status) {
        CashHandoverStatus.CONFIRMED -> cashGreen
        CashHandoverStatus.DECLARED -> cashOrange
        CashHandoverStatus.REJECTED -> Rutacash.colors.danger
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    buildString {
                        // The viewer is marked by account id, not by name. If an entry has the
                        // viewer at both ends, both suffixes are appended, as in "Ana → Ana (vos
                        // entregaste) (te entregaron)".
                        append(nameOf(handover.fromAccountId, accountNames))
                        append(" → "); append(nameOf(handover.toAccountId, accountNames))
                        if (handover.fromAccountId == actorAccountId) append(" (vos entregaste)")
                        if (handover.toAccountId == actorAccountId) append(" (te entregaron)")
                    },
                    modifier = Modifier.weight(1f),
                    color = cashNavy,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only the amount is coloured by status. The names stay navy.
                Text(PesoAmountFormat.format(handover.amount), color = statusColor, fontWeight = FontWeight.Bold)
            }
            Text(
                "${handover.kind.displayName} · ${handover.status.displayName}",
                color = statusColor,
                fontSize = 12.sp,
            )
            if (handover.note.isNotBlank()) {
                Text(handover.note, color = cashPetrol, fontSize = 12.sp)
            }
            // The rejection reason is shown only once it is non-blank, so declared and confirmed
            // entries have no reason line.
            if (handover.rejectionReason.isNotBlank()) {
                Text(
                    "Motivo del rechazo: ${handover.rejectionReason}",
                    color = cashOrange,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/** Declarar una entrega o un adelanto: a quién y cuánto. */
@Composable
fun DeclareHandoverDialog(
    kind: CashMovementKind,
    available: Long,
    recipients: List<CashRecipient>,
    onDismiss: () -> Unit,
    onConfirm: (amount: Long, toAccountId: String, note: String) -> Unit,
) {
    // For a settlement the field is prefilled with the full remaining amount. With available 15000
    // it starts as "15000" and shows grouped by the visual transformation. A float starts empty.
    // The value is computed once, when the dialog enters composition.
    var amountText by rememberSaveable { mutableStateOf(if (kind == CashMovementKind.SETTLEMENT && available > 0) available.toString() else "") }
    // The first recipient is preselected. With no recipients the selection is the empty string,
    // and validation then asks the user to pick someone.
    var selectedAccount by rememberSaveable { mutableStateOf(recipients.firstOrNull()?.accountId.orEmpty()) }
    var note by rememberSaveable { mutableStateOf("") }
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }
    // Doble toque = doble entrega.
    val sent = remember { mutableStateOf(false) }

    // The amount is parsed from the digit-only text on every recomposition. It is null when
    // nothing parses, and it drives both the button label and validation.
    val amount = PassengerAmountParser.parse(amountText)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(if (kind == CashMovementKind.FLOAT) "Dar caja para el camino" else "Entregar efectivo")
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Only floats explain that the receiver now owes the cash and must return it or
                // justify it with expenses.
                if (kind == CashMovementKind.FLOAT) {
                    Text(
                        "La empresa adelanta este efectivo para los gastos del camino. Quien lo recibe pasa a deberlo, y lo devuelve o lo justifica con gastos.",
                        color = cashNavy.copy(alpha = .72f),
                        fontSize = 13.sp,
                    )
                }
                Text("¿A quién se lo das?", color = cashNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Choosing a recipient clears any earlier error, so a stale message doesn't stay
                // next to a corrected choice.
                recipients.forEach { recipient ->
                    BigChoiceTile(
                        text = recipient.label,
                        selected = selectedAccount == recipient.accountId,
                        onClick = {
                            selectedAccount = recipient.accountId
                            errorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        minHeight = 48,
                    )
                }
                Text("¿Cuánto?", color = cashNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Stored text is reduced to digits on every keystroke. Grouping exists only in the
                // visual transformation, so the parser never sees separators.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = {
                        amountText = AmountInputFormat.digitsOf(it)
                        errorMessage = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = LocalTextStyle.current.copy(
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = RutacashFonts.display,
                    ),
                    prefix = { Text("$") },
                    visualTransformation = ThousandsVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // The remaining-amount hint is shown only for settlements, matching the cap
                // enforced on confirm.
                if (kind == CashMovementKind.SETTLEMENT) {
                    Text(
                        "Te quedan ${PesoAmountFormat.format(available)} para entregar. Podés dar menos.",
                        color = cashNavy.copy(alpha = .7f),
                        fontSize = 12.sp,
                    )
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nota (opcional)") },
                )
                // Aviso de honestidad: nadie le suma a otra cuenta sin que ella
                // confirme; hasta entonces figura como "entregado, sin confirmar".
                val receiver = recipients.firstOrNull { it.accountId == selectedAccount }
                // There is no notice when nothing is selected or the selected id isn't among the
                // recipients.
                if (receiver != null) {
                    Text(
                        "${receiver.displayName} tiene que confirmar en su teléfono que lo recibió. " +
                            "Hasta entonces figura como «entregado, sin confirmar».",
                        color = cashOrange,
                        fontSize = 12.sp,
                    )
                }
                errorMessage?.let {
                    Text(it, color = cashOrange, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !sent.value,
                shape = RutacashShapes.button,
                onClick = {
                    when {
                        // Checks run in order: the amount must be positive, then for settlements
                        // only it must not exceed available, then a recipient is needed. With
                        // available 10000, a settlement of 12000 gets the second message, while a
                        // float of 12000 passes. On success the button disables itself before
                        // calling onConfirm.
                        amount == null || amount <= 0L ->
                            errorMessage = "Ingresá un importe mayor a cero."
                        kind == CashMovementKind.SETTLEMENT && amount > available ->
                            errorMessage = "Es más de lo que te queda por entregar."
                        selectedAccount.isBlank() ->
                            errorMessage = "Elegí a quién le entregás la plata."
                        else -> {
                            sent.value = true
                            onConfirm(amount, selectedAccount, note)
                        }
                    }
                },
            ) { Text(if (amount != null && amount > 0L) "Entregar ${PesoAmountFormat.format(amount)}" else "Entregar") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) { Text("Cancelar") }
        },
    )
}

/**
 * Rechazo con motivo obligatorio: es la situación excepcional que el
 * sistema nombra y no esconde.
 */
@Composable
fun RejectHandoverDialog(
    handover: CashHandover?,
    accountNames: Map<String, String>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The reason survives configuration changes while the dialog stays open.
    var reason by rememberSaveable { mutableStateOf("") }
    // Confirm stays disabled while the reason is empty or only whitespace. The reason is handed on
    // exactly as typed, without trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("No me la entregaron") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // When the handover is known, the general text is followed by who declared it and
                // how much, for example "Ana declaró $12.000".
                Text(
                    buildString {
                        append("La entrega queda rechazada y a la vista, sin resolver: es la diferencia que hay que hablar con la otra persona.")
                        if (handover != null) {
                            append("\n\n")
                            append(nameOf(handover.fromAccountId, accountNames))
                            append(" declaró ")
                            append(PesoAmountFormat.format(handover.amount))
                        }
                    },
                    color = cashNavy.copy(alpha = .78f),
                    fontSize = 13.sp,
                )
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Motivo del rechazo") },
                )
            }
        },
        confirmButton = {
            Button(
                enabled = reason.trim().isNotBlank(),
                shape = RutacashShapes.button,
                onClick = { onConfirm(reason) },
            ) { Text("Rechazar") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) { Text("Volver") }
        },
    )
}

/**
 * A blank id becomes "cuenta local". An id with no name, or a blank name, in accountNames is shown
 * raw. So "acc-7" with no entry displays as "acc-7".
 */
private fun nameOf(accountId: String, accountNames: Map<String, String>): String =
    if (accountId.isBlank()) "cuenta local"
    else accountNames[accountId]?.takeUnless { it.isBlank() } ?: accountId
