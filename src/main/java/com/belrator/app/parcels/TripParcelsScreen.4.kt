package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SmallFigure
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import com.belrator.app.ui.theme.Rutacash

private fun registerParcel(
    submit: (com.belrator.app.core.commands.Command) -> ParcelDenial?,
    trip: Trip,
    reference: String,
    autoVerify: Boolean,
    notifyOwner: Boolean,
    nowMillis: () -> Long,
    errorMessage: MutableState<String?>,
    dialogOpen: MutableState<Boolean>,
    form: ParcelForm,
) {
    // The clock is read once, when the command is built, so the registered time is the moment of
    // submission.
    val denial = submit(
        ParcelsCommands.register(
            ParcelRequest(
                tripId = trip.id,
                type = form.kind,
                description = form.description,
                sender = form.sender,
                senderDocument = form.senderDocument,
                receiver = form.receiver,
                amount = form.amount,
                receiverWillPay = form.paid,
                proofMethod = form.method,
                reference = reference,
                attachmentId = form.receiptId,
                quantity = form.quantity,
                unitPrice = form.unitPrice,
            ),
            autoVerify,
            notifyOwner,
            nowMillis(),
        ),
    )
    // A null denial writes null here, so a successful register clears any error left from an
    // earlier attempt.
    errorMessage.value = denial?.let(ParcelMessages::text)
    // The dialog closes whether or not the command was denied, and a denial shows only through
    // errorMessage.
    dialogOpen.value = false
}

private fun collectParcel(
    submit: (com.belrator.app.core.commands.Command) -> ParcelDenial?,
    parcel: TripParcel,
    reference: String,
    autoVerify: Boolean,
    notifyOwner: Boolean,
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
            reference = reference,
            autoVerify = autoVerify,
            notifyOwners = notifyOwner,
            nowMillis = nowMillis(),
            receiptId = receiptId,
        ),
    )
    errorMessage.value = denial?.let(ParcelMessages::text)
    // A null target closes the collect dialog on both success and denial, and errorMessage carries
    // the outcome.
    collectTarget.value = null
}

private fun voidParcel(
    submit: (com.belrator.app.core.commands.Command) -> ParcelDenial?,
    parcelId: String,
    note: String,
    autoVerify: Boolean,
    notifyOwner: Boolean,
    notifyCustomer: Boolean,
    nowMillis: () -> Long,
    errorMessage: MutableState<String?>,
    voidTarget: MutableState<String?>,
    reason: String,
) {
    val denial = submit(
        ParcelsCommands.void(
            parcelId, reason, note, autoVerify, notifyOwner, notifyCustomer, nowMillis(),
        ),
    )
    errorMessage.value = denial?.let(ParcelMessages::text)
    // A null target closes the void dialog on both success and denial. Any earlier error is
    // cleared when the void succeeds.
    voidTarget.value = null
}

@Composable
private fun ParcelTotalsCard(parcels: List<TripParcel>) {
    // The piece count uses the effective parcels; the money totals come from ParcelLedger over all parcels.
    val live = ParcelLedger.effective(parcels)
    ClearCard {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Collection entries are not packages; every other parcel counts as at least one piece.
            SmallFigure(
                "Bultos",
                live.filterNot { it.isCollection }.sumOf { it.quantity.coerceAtLeast(1) }.toString(),
                MoneyTone.PLAIN,
                Modifier.weight(0.7f),
            )
            // Cobrado is the cash total plus the transfer total, taken over all parcels.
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
        val pending = ParcelLedger.pendingTotal(parcels)
        // The line to verify appears only when something is pending. A total of zero hides it.
        if (pending > 0L) {
            Text(
                "A verificar: " + PesoAmountFormat.format(pending),
                color = Rutacash.colors.verify,
                fontSize = 13.sp,
            )
        }
        // Cash appears again on its own line because it counts toward what has to be handed over.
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
    // The label falls back from the account's display name to the raw account id, then to "cuenta
    // local". A blank value at either step moves on to the next one.
    val accountLabel = accountNames[parcel.registeredByAccountId]
        ?.takeIf { it.isNotBlank() } ?: parcel.registeredByAccountId.takeIf { it.isNotBlank() }
        ?: "cuenta local"
    // A reversed card always uses the soft ink colour, so its payment status is not shown through
    // colour.
    val color = if (reversed) {
        Rutacash.colors.inkSoft
    } else {
        when (parcel.status) {
            PaymentStatus.CONFIRMED -> parcelGreen
            PaymentStatus.PENDING_VERIFICATION -> parcelGold
            // Rejected and voided parcels share the orange colour.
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
