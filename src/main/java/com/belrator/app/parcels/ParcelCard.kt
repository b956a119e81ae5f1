/*
 * Builds the parcel section of a trip screen: three helpers send register, collect and void
 * commands, and two composables draw the trip totals and one card per parcel. Each helper hands
 * `submit` a command built by ParcelsCommands, a function from a parcel list to an outcome.
 * `submit` returns a denial or null. The helper then turns any denial into message text with
 * ParcelMessages and clears the dialog state it was given. ParcelTotalsCard reads every figure
 * from ParcelLedger. ParcelCard works out an author label and a colour, then hands the drawing to
 * ParcelCardContent, whose buttons only call the callbacks supplied by the caller.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MomentFormat
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.Plurals
import com.belrator.app.layout.SmallFigure
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Copies each field of the form into a ParcelRequest, adding the trip id and the acting account.
 * It wraps the request in a register command along with the permission and closed-trip flags.
 */
internal fun registerParcel(
    submit: ((List<TripParcel>) -> ParcelsOutcome?) -> ParcelDenial?,
    trip: Trip,
    actorAccountId: String,
    canRegister: Boolean,
    tripClosed: Boolean,
    now: () -> Long,
    setFeedback: (String?) -> Unit,
    setShowForm: (Boolean) -> Unit,
    form: ParcelForm,
) {
    // now() is read once, while the command is built, so the command carries that single
    // timestamp.
    val denial = submit(
        ParcelsCommands.register(
            ParcelRequest(
                tripId = trip.id,
                kind = form.kind,
                description = form.description,
                senderName = form.sender,
                senderDocument = form.senderDocument,
                receiverName = form.receiver,
                amount = form.amount,
                paidAmount = form.paid,
                method = form.method,
                registeredByAccountId = actorAccountId,
                receiptId = form.receiptId,
                quantity = form.quantity,
                unitPrice = form.unitPrice,
            ),
            canRegister,
            tripClosed,
            now(),
        ),
    )
    // A null denial sets the feedback to null, so an earlier error message is cleared after a
    // successful register.
    setFeedback(denial?.let(ParcelMessages::text))
    // The dialog closes whether or not the command was denied, and a denial shows only through
    // setFeedback.
    setShowForm(false)
}

/**
 * Records a cash-on-delivery payment of `amount` against parcel.id with the chosen method and
 * receipt id. It uses the same submit-and-report steps as registerParcel.
 */
private fun collectParcel(
    submit: ((List<TripParcel>) -> ParcelsOutcome?) -> ParcelDenial?,
    parcel: TripParcel,
    actorAccountId: String,
    canRegister: Boolean,
    tripClosed: Boolean,
    nowMillis: () -> Long,
    errorMessage: MutableState<String?>,
    collectTarget: MutableState<String?>,
    amount: Long,
    method: PaymentMethod,
    receiptId: String,
) {
    val denial = submit(
        ParcelsCommands.collect(
            parcelId = parcel.id,
            amount = amount,
            method = method,
            actorAccountId = actorAccountId,
            canRegister = canRegister,
            tripClosed = tripClosed,
            nowMillis = nowMillis(),
            receiptId = receiptId,
        ),
    )
    // The message is written before the target is cleared, and both assignments happen whether or
    // not the command was denied.
    errorMessage.value = denial?.let(ParcelMessages::text)
    // Clearing collectTarget closes the collect step even on a denial, so the error shows only
    // through errorMessage.
    collectTarget.value = null
}

/**
 * Both canVoidAny and canVoidOwn go to the void command unchanged, so the choice between them is
 * made by the command and not here.
 */
private fun voidParcel(
    submit: ((List<TripParcel>) -> ParcelsOutcome?) -> ParcelDenial?,
    parcelId: String,
    actorAccountId: String,
    canVoidAny: Boolean,
    canVoidOwn: Boolean,
    tripClosed: Boolean,
    nowMillis: () -> Long,
    errorMessage: MutableState<String?>,
    voidTarget: MutableState<String?>,
    reason: String,
) {
    // The arguments are positional, so their order must match the parameter order of
    // ParcelsCommands.void.
    val denial = submit(
        ParcelsCommands.void(
            parcelId, reason, actorAccountId, canVoidAny, canVoidOwn, tripClosed, nowMillis(),
        ),
    )
    errorMessage.value = denial?.let(ParcelMessages::text)
    voidTarget.value = null
}

@Composable
internal fun ParcelTotalsCard(parcels: List<TripParcel>) {
    // The piece count uses the effective parcels; the money totals come from ParcelLedger over all parcels.
    val live = ParcelLedger.effective(parcels)
    ClearCard {
        // Example: effective parcels with quantities 3 and 0 plus one collection show 4 pieces,
        // because the 0 is raised to 1 and the collection is skipped.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Collection entries are not packages; every other parcel counts as at least one piece.
            SmallFigure(
                "Bultos",
                live.filterNot { it.isCollection }.sumOf { it.quantity.coerceAtLeast(1) }.toString(),
                MoneyTone.PLAIN,
                Modifier.weight(0.7f),
            )
            // "Cobrado" adds the two ledger totals, so cash 5000 and transfer 3000 show as 8000.
            SmallFigure(
                "Cobrado",
                PesoAmountFormat.format(ParcelLedger.cashTotal(parcels) + ParcelLedger.transferTotal(parcels)),
                MoneyTone.PAID,
                Modifier.weight(1f),
            )
            SmallFigure(
                "Cobra al retirar",
                PesoAmountFormat.format(ParcelLedger.outstandingTotal(parcels)),
                MoneyTone.OWES,
                Modifier.weight(1f),
            )
        }
        // The pending line appears only when the total is positive; a zero total hides it.
        val pending = ParcelLedger.pendingTotal(parcels)
        if (pending > 0L) {
            Text(
                "A verificar: " + PesoAmountFormat.format(pending),
                color = Rutacash.colors.verify,
                fontSize = 13.sp,
            )
        }
        // The cash total is shown again on its own line, and this line appears even when the total
        // is zero.
        Text(
            "En efectivo: " + PesoAmountFormat.format(ParcelLedger.cashTotal(parcels)) +
                ". Entra en lo que hay que entregar.",
            color = Rutacash.colors.inkSoft,
            fontSize = 12.sp,
        )
    }
}

/** Card for one parcel, coloured by its payment status unless it is reversed. */
@Composable
internal fun ParcelCard(
    reversed: Boolean = false,
    parcel: TripParcel,
    balance: Long,
    collectedFor: TripParcel?,
    canCollect: Boolean,
    onCollect: () -> Unit,
    accountNames: Map<String, String>,
    attachments: AttachmentStore? = null,
    canVoid: Boolean,
    canReview: Boolean,
    onVoid: () -> Unit,
    onReview: (Boolean) -> Unit,
) {
    // The label falls back in order: the mapped name if it is non-blank, then the raw account id
    // if it is non-blank, then "cuenta local". An id "a1" missing from the map shows as "a1".
    val accountLabel = accountNames[parcel.registeredByAccountId]
        ?.takeIf { it.isNotBlank() } ?: parcel.registeredByAccountId.takeIf { it.isNotBlank() }
        ?: "cuenta local"
    // The reversed flag overrides the status colour. The `when` has no else branch, so every
    // PaymentStatus value must be listed, and a new status needs a branch here.
    val color = if (reversed) {
        Rutacash.colors.inkSoft
    } else {
        when (parcel.status) {
            PaymentStatus.CONFIRMED -> parcelGreen
            PaymentStatus.PENDING_VERIFICATION -> parcelGold
            PaymentStatus.REJECTED, PaymentStatus.VOIDED -> parcelOrange
        }
    }
    ClearCard {
        ParcelCardContent(
            reversed = reversed,
            parcel = parcel,
            balance = balance,
            collectedFor = collectedFor,
            canCollect = canCollect,
            onCollect = onCollect,
            accountLabel = accountLabel,
            color = color,
            attachments = attachments,
            canVoid = canVoid,
            canReview = canReview,
            onVoid = onVoid,
            onReview = onReview,
        )
    }
}

/**
 * Body of a parcel card: what travels, its amount and what is left to collect, who sends and who
 * picks it up, status, method, author and time, the receipt, and the actions allowed on it.
 */
@Composable
private fun ParcelCardContent(
    reversed: Boolean,
    parcel: TripParcel,
    balance: Long,
    collectedFor: TripParcel?,
    canCollect: Boolean,
    onCollect: () -> Unit,
    accountLabel: String,
    color: Color,
    attachments: AttachmentStore?,
    canVoid: Boolean,
    canReview: Boolean,
    onVoid: () -> Unit,
    onReview: (Boolean) -> Unit,
) {
    // The headline row gives the title the remaining width with weight 1, so a long title is cut
    // with an ellipsis and the amount stays fully visible.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Other parcels show their kind and a piece count, with the quantity raised to at least 1
        // so a 0 counts as one.
        val headline = if (parcel.isCollection) "Cobro contra entrega"
        else "${parcel.kind.displayName} · ${Plurals.of(parcel.quantity.coerceAtLeast(1), "bulto", "bultos")}"
        // The title colour follows parcel.isReversal, which is separate from the `reversed`
        // parameter that drives the status colour.
        Text(
            headline, Modifier.weight(1f), color = if (parcel.isReversal) parcelOrange else parcelNavy,
            fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Text(PesoAmountFormat.format(parcel.amount), color = color, fontWeight = FontWeight.Bold)
    }
    // A collection names the parcel it pays; without it found, its own description shows.
    val detail = collectedFor?.let { "De: ${it.kind.displayName} · ${it.description}" } ?: parcel.description
    Text(detail, color = parcelNavy.copy(0.78f), fontSize = 13.sp)
    // Quantity 3 with unit price 2000 shows "3 bultos × 2000". Without a unit price, the line
    // states that the price covers the whole lot.
    if (!parcel.isCollection && parcel.quantity > 1) {
        Text(
            if (parcel.unitPrice > 0) "${parcel.quantity} bultos × ${PesoAmountFormat.format(parcel.unitPrice)}"
            else "${parcel.quantity} bultos · precio por todo",
            color = parcelNavy.copy(0.7f), fontSize = 12.sp,
        )
    }
    // The amount already collected is derived as amount minus balance. For amount 10000 and
    // balance 4000, the line shows 6000 collected and 4000 still to pay.
    if (!reversed && !parcel.isCollection && balance > 0L) {
        Text(
            "Cobrado ${PesoAmountFormat.format(parcel.amount - balance)} · paga al retirar " +
                PesoAmountFormat.format(balance),
            color = parcelOrange, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        )
    }
    // The "who" line joins only the non-blank names, so a missing sender leaves just the "Retira"
    // part.
    if (parcel.senderName.isNotBlank() || parcel.receiverName.isNotBlank()) {
        val who = listOfNotNull(
            parcel.senderName.takeIf { it.isNotBlank() }?.let { "Envía $it" },
            parcel.receiverName.takeIf { it.isNotBlank() }?.let { "Retira $it" },
        ).joinToString(" · ")
        Text(who, color = parcelPetrol, fontSize = 12.sp)
    }
    // A reversed card shows "Anulado, no cuenta" in place of the status name. Any parcel that is
    // not cash is labelled as a transfer.
    Text(
        "${if (reversed) "Anulado, no cuenta" else parcel.status.displayName} · " +
            "${if (parcel.isCash) "Efectivo" else "Transferencia"} · $accountLabel · ${MomentFormat.format(parcel.atMillis)}",
        color = color, fontSize = 12.sp,
    )
    if (parcel.isReversal) {
        Text("Anulación: ${parcel.voidReason}", color = parcelOrange, fontSize = 12.sp)
    }
    // The receipt viewer needs both a store and a non-blank receipt id.
    if (attachments != null && parcel.receiptId.isNotBlank()) {
        ReceiptViewer(receiptId = parcel.receiptId, attachments = attachments, tripId = parcel.tripId)
    }
    // Verify calls onReview(true) and reject calls onReview(false); what each does is left to the
    // caller.
    if (canReview) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { onReview(true) },
                colors = ButtonDefaults.buttonColors(containerColor = parcelGreen),
                shape = RutacashShapes.button,
                modifier = Modifier.weight(1f),
            ) { Text("Verificar") }
            OutlinedButton(onClick = { onReview(false) }, shape = RutacashShapes.button, modifier = Modifier.weight(1f)) {
                Text("Rechazar")
            }
        }
    }
    // The collect button label shows the current balance, which is the amount this action would
    // collect.
    if (canCollect) {
        Button(
            onClick = onCollect,
            colors = ButtonDefaults.buttonColors(containerColor = parcelPetrol),
            shape = RutacashShapes.button,
        ) { Text("Cobrar contra entrega (${PesoAmountFormat.format(balance)})") }
    }
    if (canVoid) {
        OutlinedButton(onClick = onVoid, shape = RutacashShapes.button) { Text("Anular") }
    }
}
