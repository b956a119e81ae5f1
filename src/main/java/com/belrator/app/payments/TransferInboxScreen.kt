/*
 * Shows an inbox where a reviewing role verifies or rejects pending payment transfers and, when a
 * parcel callback is supplied, parcel transfers, grouped by trip. TransferInbox.snapshot builds
 * the queue from trips, rosters, payments and closures. TransferInboxFilter then narrows it by the
 * selected trip and by the pending or reviewed tab, and ParcelTransferInbox supplies the parcel
 * lists for the same trip scope. Card buttons only store the chosen item id and decision in
 * saveable state. A confirmation dialog then runs the apply lambdas, which build a command and
 * pass it to the caller's change callback. Any denial that callback returns becomes the red error
 * banner.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.CountChip
import com.belrator.app.parcels.ParcelDenial
import com.belrator.app.parcels.ParcelMessages
import com.belrator.app.parcels.ParcelsCommands
import com.belrator.app.parcels.ParcelsOutcome
import com.belrator.app.parcels.TripParcel
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Shared ink colour, internal so other inbox composables can use it. It is read through a
 * composable getter because the theme colours come from composition.
 */
internal val InboxNavy: Color
    @Composable get() = Rutacash.colors.ink

/**
 * A transparent background lets whatever surface hosts the screen show through.
 */
private val InboxBackground: Color
    @Composable get() = Color.Transparent

private val InboxGreen: Color
    @Composable get() = Rutacash.colors.paid

private val InboxOrange: Color
    @Composable get() = Rutacash.colors.warning

/**
 * Top-level inbox screen. canReviewTransfers defaults to the role check, so a caller can only
 * narrow access further, never widen it. onPaymentsChange and onParcelsChange take a function that
 * maps the current list to an outcome, and return a denial or null on success. Passing a null
 * onParcelsChange hides every parcel section and parcel count.
 */
@Composable
fun TransferInboxScreen(
    role: UserRole,
    actorAccountId: String,
    canReviewTransfers: Boolean = TransferVerification.canReview(role),
    trips: List<Trip>,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    closures: List<SeatAssignmentClosure> = emptyList(),
    accountNames: Map<String, String> = emptyMap(),
    attachments: AttachmentStore? = null,
    onPaymentsChange: ((List<PaymentRecord>) -> PaymentsOutcome) -> PaymentsDenial?,
    onBack: () -> Unit,
    parcels: List<TripParcel> = emptyList(),
    onParcelsChange: (((List<TripParcel>) -> ParcelsOutcome) -> ParcelDenial?)? = null,
) {
    // The clock is captured here, but now() is only called inside the apply lambdas, so each
    // review is stamped with the time of confirmation, not the time of composition.
    val clock = LocalAppClock.current

    // Both the role and the caller's flag must allow review. Returning here means none of the
    // inbox state below is created for a denied user.
    if (!TransferVerification.canReview(role) || !canReviewTransfers) {
        TransferInboxDeniedScreen(onBack = onBack)
        return
    }

    // The snapshot is rebuilt on every recomposition. The remember blocks below are keyed on it,
    // so they recompute whenever a new snapshot compares unequal to the previous one.
    val snapshot = TransferInbox.snapshot(
        role,
        trips,
        passengerRoster,
        reservationRoster,
        payments,
        closures,
    )
    // The selected coach also scopes the trip-transfer list. `null` = all coaches; ids of coaches
    // that are no longer listed are ignored.
    var selectedTripId by rememberSaveable { mutableStateOf<String?>(null) }
    // false shows the "A verificar" queue and true shows the "Ya revisadas" history. The flag also
    // changes which trips count as having work.
    var showingReviewed by rememberSaveable { mutableStateOf(false) }
    // Lists the trips that have items in the current tab. It feeds the trip chips and is used to
    // check whether the saved selection is still valid.
    val coachFiltered = remember(snapshot, showingReviewed) {
        TransferInboxFilter.trips(snapshot, showingReviewed)
    }
    // A stale selection falls back to all trips without clearing selectedTripId. For example, if
    // trip "t1" is selected and its last pending transfer gets verified, it drops out of
    // coachFiltered and everything is shown. If "t1" gets pending work again, the saved selection
    // takes effect once more.
    val activeTripId = selectedTripId?.takeIf { id -> coachFiltered.any { it.tripId == id } }
    // Splits the snapshot into pending and reviewed items for the active trip, or for all trips
    // when activeTripId is null.
    val scoped = remember(snapshot, activeTripId) { TransferInboxFilter.of(snapshot, activeTripId) }
    val pending = scoped.pending
    val reviewed = scoped.reviewed
    // Parcels are filtered against Trip objects rather than the snapshot, so the same trip scope
    // is rebuilt here from the raw trip list.
    val tripsScope = if (activeTripId == null) trips else trips.filter { it.id == activeTripId }
    // Without a parcel callback there is nothing to apply a parcel review to, so both parcel lists
    // stay empty and drop out of every count below.
    val pendingParcels = if (onParcelsChange != null) ParcelTransferInbox.pending(parcels, tripsScope) else emptyList()
    val reviewedParcels = if (onParcelsChange != null) ParcelTransferInbox.reviewed(parcels, tripsScope) else emptyList()
    // Focused queue item for the decision dialog, kept as ids so the focus survives rotation.
    var focusedId by rememberSaveable { mutableStateOf<String?>(null) }
    // The decision is saved as the enum name string so it survives configuration changes in a
    // Bundle. It is parsed back further down.
    var focusedDecision by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds the last denial text. A successful apply sets it back to null, because the denial is
    // null then.
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    var verifyingParcelId by rememberSaveable { mutableStateOf<String?>(null) }
    // true means the parcel dialog confirms a verification and false means a rejection. This value
    // is only meaningful while verifyingParcelId is set.
    var parcelIsVerifying by rememberSaveable { mutableStateOf(true) }

    // The focused item is looked up in the current pending list. If the record stops being
    // pending, for example because it was reviewed elsewhere, focused becomes null and the dialog
    // disappears even though focusedId still holds the id.
    val focused = focusedId?.let { id -> pending.firstOrNull { it.record.id == id } }
    // An unknown or outdated saved name gives null instead of throwing, and that null keeps the
    // decision dialog hidden.
    val decision = focusedDecision?.let { name -> runCatching { TransferDecision.valueOf(name) }.getOrNull() }
    // Like focused, the parcel resolves only while it is still in the scoped pending list.
    val parcel = verifyingParcelId?.let { id -> pendingParcels.firstOrNull { it.id == id } }

    // Clears the parcel focus first, so the dialog closes whatever the outcome. The trip is
    // searched in the full trip list, not the scoped one. A missing trip produces a local message
    // instead of calling the callback.
    val applyParcel: (TripParcel, Boolean) -> Unit = { target, verify ->
        verifyingParcelId = null
        val trip = trips.firstOrNull { it.id == target.tripId }
        if (trip == null) {
            error = "El viaje de este bulto ya no está a la vista. Volvé a entrar a Transferencias."
        } else {
            // The trip counts as closed for this command when TripAccessPolicy says so or when the
            // trip is archived. Safe-call invoke yields null when no parcel callback exists, which
            // leaves no error.
            val denial = onParcelsChange?.invoke(
                ParcelsCommands.review(
                    target.id, verify, role,
                    actorAccountId, TripAccessPolicy.isClosed(trip) || trip.archived, clock.now(),
                )
            )
            error = denial?.let(ParcelMessages::text)
        }
    }

    // Checks canReviewTransfers again at apply time. item.records is passed whole, so one inbox
    // item can resolve several payment records at once. For a verify, reason is whatever the
    // dialog hands over, normally an empty string.
    val applyDecision: (TransferInboxItem, TransferDecision, String) -> Unit = { item, choice, reason ->
        if (canReviewTransfers) {
            val trip = trips.firstOrNull { it.id == item.tripId }
            if (trip == null) {
                error = "El viaje de esta transferencia ya no está a la vista. Volvé a entrar a Transferencias."
            } else {
                val denial = onPaymentsChange(
                    PaymentsCommands.reviewTransfers(
                        item.records,
                        choice,
                        role,
                        actorAccountId,
                        trip.status,
                        clock.now(),
                        reason,
                    )
                )
                // On success the denial is null, so this line also clears any earlier banner.
                error = denial?.let(PaymentsMessages::text)
            }
        }
    }

    // Rows appear in this order: counter header, trip chips, error banner, tab chips, parcel
    // section, transfer groups or empty card, and trailing space. Parcel rows come before the
    // payment groups in both tabs.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(InboxBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The "s" is added to the string as the result of the if expression. A total of
                // exactly 1 gives "1 pendiente", while 2 transfers plus 1 parcel give "3
                // pendientes". Transfers and parcels are always counted together.
                Text(
                    text = "Bandeja de verificación · ${pending.size + pendingParcels.size} pendiente" +
                        if (pending.size + pendingParcels.size == 1) "" else "s",
                    color = InboxNavy.copy(alpha = 0.72f),
                )
                if (activeTripId != null) {
                    // The label comes from the filtered trip summaries. It is empty if the active
                    // trip has no label there.
                    val coachLabel = coachFiltered.firstOrNull { it.tripId == activeTripId }?.tripLabel.orEmpty()
                    Text(
                        text = coachLabel,
                        color = InboxNavy,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // Pick a coach only when more than one has transfer work.
        if (coachFiltered.size > 1) {
            item {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CountChip(
                        text = "Todos los coches",
                        selected = activeTripId == null,
                        onClick = { selectedTripId = null },
                    )
                    coachFiltered.forEach { trip ->
                        val count = if (showingReviewed) trip.reviewed else trip.pending
                        // If the trip is still in the full list, its chip uses
                        // TransferInboxGroups.chipLabel with the count. Otherwise it falls back to
                        // the summary's tripLabel, which carries no count.
                        CountChip(
                            text = trips.firstOrNull { it.id == trip.tripId }
                                ?.let { TransferInboxGroups.chipLabel(it, count) }
                                ?: trip.tripLabel,
                            selected = trip.tripId == activeTripId,
                            onClick = { selectedTripId = trip.tripId },
                        )
                    }
                }
            }
        }

        // error is a delegated var, so it is copied into a local val so the null check can
        // smart-cast it.
        val message = error
        if (message != null) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Rutacash.colors.dangerSoft),
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.padding(14.dp),
                        color = Rutacash.colors.danger,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        item {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // These counts follow the trip selection but not the tab, so both numbers stay
                // visible whichever tab is open.
                CountChip(
                    text = "A verificar ${pending.size + pendingParcels.size}",
                    selected = !showingReviewed,
                    onClick = { showingReviewed = false },
                    // The verify accent marks the action queue.
                    dotColor = Rutacash.colors.verify,
                )
                CountChip(
                    text = "Ya revisadas ${reviewed.size + reviewedParcels.size}",
                    selected = showingReviewed,
                    onClick = { showingReviewed = true },
                )
            }
        }

        // Parcels awaiting review appear only in the pending tab, above the payment groups.
        if (!showingReviewed && pendingParcels.isNotEmpty()) {
            item(key = "bultos-titulo") {
                Text(
                    text = "BULTOS POR VERIFICAR",
                    modifier = Modifier.padding(top = 6.dp),
                    color = Rutacash.colors.verify,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Keys carry a "bulto-" prefix so they cannot clash with raw payment record ids, which
            // are used as keys in the same LazyColumn.
            items(count = pendingParcels.size, key = { i -> "bulto-${pendingParcels[i].id}" }) { i ->
                val item = pendingParcels[i]
                // A row is grouped when the next parcel has the same receipt, and then shows the
                // "misma entrega" marker. This relies on same-receipt parcels being adjacent in
                // pendingParcels.
                val grouped = i + 1 < pendingParcels.size && item.receiptId.isNotBlank() &&
                    pendingParcels[i + 1].receiptId == item.receiptId
                // Both buttons only record which parcel is being decided and in which direction.
                // The dialog further down does the actual apply.
                ParcelTransferCard(
                    parcel = item,
                    trips = trips,
                    accountNames = accountNames,
                    attachments = attachments,
                    onVerify = { verifyingParcelId = item.id; parcelIsVerifying = true },
                    onReject = { verifyingParcelId = item.id; parcelIsVerifying = false },
                )
                // For parcels i and i+1 that share the non-blank receipt "r1", only row i shows
                // the marker. The last row of a run never shows it.
                if (grouped) {
                    Text(
                        text = "↳ misma entrega",
                        modifier = Modifier.padding(start = 14.dp, top = 0.dp),
                        color = Rutacash.colors.inkSoft,
                        fontSize = 11.sp,
                    )
                }
            }
        }

        if (showingReviewed && reviewedParcels.isNotEmpty()) {
            item(key = "bultos-revisados-titulo") {
                Text(
                    text = "BULTOS RESUELTOS",
                    modifier = Modifier.padding(top = 6.dp),
                    color = Rutacash.colors.inkSoft,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The "bulto-revisado-" prefix keeps these keys apart from the pending parcel keys and
            // from payment keys.
            items(count = reviewedParcels.size, key = { i -> "bulto-revisado-${reviewedParcels[i].id}" }) { i ->
                val item = reviewedParcels[i]
                ReviewedParcelTransferCard(item, trips, accountNames)
            }
        }

        // The empty card appears only when both transfers and parcels are empty. If only the
        // transfers are empty, grouping an empty list adds no rows, so only the parcels show.
        if (!showingReviewed && pending.isEmpty() && pendingParcels.isEmpty()) {
            item { EmptyTransferCard() }
        } else if (!showingReviewed) {
            // One group per coach: a header followed by its cards.
            TransferInboxGroups.of(pending, trips).forEach { group ->
                item(key = "grupo-${group.tripId}") {
                    TransferGroupHeader(group)
                }
                // Record ids are used as keys here, and that works only while each record appears
                // in a single group. Duplicate keys in a LazyColumn make it throw.
                items(
                    count = group.items.size,
                    key = { index -> group.items[index].record.id },
                ) { index ->
                    val item = group.items[index]
                    TransferInboxCard(
                        item = item,
                        accountNames = accountNames,
                        attachments = attachments,
                        onDecision = { choice ->
                            // Both decisions go through the confirmation dialog.
                            if (canReviewTransfers) {
                                // Only focus is stored here. The decision dialog further down
                                // picks it up on the next recomposition.
                                focusedId = item.record.id
                                focusedDecision = choice.name
                            }
                        },
                    )
                }
            }
        }

        // This mirrors the pending tab: the reviewed history shows the empty card only when both
        // reviewed transfers and reviewed parcels are missing.
        if (showingReviewed && reviewed.isEmpty() && reviewedParcels.isEmpty()) {
            item { EmptyTransferCard() }
        } else if (showingReviewed) {
            // Reviewed groups use their own key prefixes, so switching tabs never reuses a pending
            // row's key for a reviewed row.
            TransferInboxGroups.of(reviewed, trips).forEach { group ->
                item(key = "grupo-revisadas-${group.tripId}") {
                    TransferGroupHeader(group)
                }
                items(
                    count = group.items.size,
                    key = { index -> "reviewed-${group.items[index].record.id}" },
                ) { index ->
                    ReviewedTransferCard(group.items[index], accountNames)
                }
            }
        }

        item {
            // Adds 88 dp of trailing space below the last card.
            Spacer(Modifier.height(88.dp))
        }
    }

    // The dialog needs both a parcel that still resolves and a parcel callback. Otherwise a
    // confirmation would have nowhere to go.
    if (parcel != null && onParcelsChange != null) {
        ParcelDecisionDialog(
            parcel = parcel,
            confirm = parcelIsVerifying,
            onDismiss = { verifyingParcelId = null },
            onConfirm = { applyParcel(parcel, parcelIsVerifying) },
        )
    }

    // Focus is cleared before applying, so the dialog closes even when the command is denied. The
    // denial then shows in the banner instead.
    if (focused != null && decision != null) {
        TransferDecisionDialog(
            item = focused,
            decision = decision,
            onDismiss = { focusedId = null; focusedDecision = null },
            onConfirm = { reason ->
                focusedId = null
                focusedDecision = null
                applyDecision(focused, decision, reason)
            },
        )
    }
}

/**
 * Asks the user to confirm a verify or reject decision for one inbox item. The trimmed reason is
 * passed to onConfirm. Title, question, consequence and button text all come from
 * TransferDecisionMessages for the given decision.
 */
@Composable
fun TransferDecisionDialog(
    item: TransferInboxItem,
    decision: TransferDecision,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Keyed by record id, so focusing a different item starts with an empty reason. The text
    // survives rotation while the dialog stays shown.
    var reason by rememberSaveable(item.record.id) { mutableStateOf("") }
    // A rejection needs a written reason before it can be confirmed.
    val needsReason = decision == TransferDecision.REJECT
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(reason.trim()) },
                enabled = !needsReason || reason.trim().isNotBlank(),
                shape = RutacashShapes.button,
            ) {
                Text(TransferDecisionMessages.confirmLabel(decision))
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) {
                Text("Cancelar")
            }
        },
        title = { Text(TransferDecisionMessages.title(decision)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = TransferDecisionMessages.question(decision, item.passengerName, item.amount),
                    color = InboxNavy,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = "${item.tripLabel} · ${item.seatLabel}",
                    color = InboxNavy.copy(alpha = 0.72f),
                    fontSize = 13.sp,
                )
                Text(
                    text = TransferDecisionMessages.consequence(decision),
                    color = InboxNavy.copy(alpha = 0.78f),
                    fontSize = 13.sp,
                )
                if (needsReason) {
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Motivo del rechazo") },
                    )
                }
            }
        },
    )
}

/**
 * Draws one trip group header with a badge for the internal number, the route, a line with label
 * and date, and the group total.
 */
@Composable
private fun TransferGroupHeader(group: TransferInboxGroup) {
    val colors = Rutacash.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(colors.accentSoft, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // A blank internal number shows "?" so the badge is never empty.
            Text(
                text = group.internalNumber.ifBlank { "?" },
                color = colors.accent,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = group.route,
                color = colors.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
            // Blank parts are dropped before joining. A group with only a date shows just the
            // date, without a leading separator.
            Text(
                text = listOfNotNull(group.coachLabel.ifBlank { null }, group.date.ifBlank { null })
                    .joinToString(" · "),
                color = colors.inkSoft,
                fontSize = 12.sp,
            )
        }
        // The total is formatted the same way as the card amounts.
        Text(
            text = formatAmount(group.total),
            modifier = Modifier
                .background(colors.verify.copy(alpha = 0.14f), RoundedCornerShape(10.dp))
                .padding(horizontal = 9.dp, vertical = 3.dp),
            color = colors.verify,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * One pending transfer card showing passenger, trip and seat, amount, reference, the uploading
 * account, the receipt, and verify and reject buttons. The buttons only report the chosen decision
 * through onDecision.
 */
@Composable
internal fun TransferInboxCard(
    item: TransferInboxItem,
    accountNames: Map<String, String>,
    // null shows no receipt viewer.
    attachments: AttachmentStore? = null,
    onDecision: (TransferDecision) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = item.passengerName.ifBlank { "Pasajero sin nombre" },
                color = InboxNavy,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${item.tripLabel} · ${item.seatLabel}",
                color = InboxNavy.copy(alpha = 0.72f),
                fontSize = 13.sp,
            )
            Text(
                text = formatAmount(item.amount),
                color = Rutacash.colors.verify,
                fontWeight = FontWeight.Bold,
                fontSize = 24.sp,
                fontFamily = RutacashFonts.display,
            )
            // The reference line is left out entirely when the reference is blank.
            if (item.reference.isNotBlank()) {
                Text(
                    text = "Referencia: ${item.reference}",
                    color = InboxNavy.copy(alpha = 0.72f),
                    fontSize = 13.sp,
                )
            }
            Text(
                text = "Cargó ${accountLabel(item.registeredByAccountId, accountNames)}",
                color = InboxNavy.copy(alpha = 0.62f),
                fontSize = 12.sp,
            )
            // The receipt viewer needs both a store and a non-blank receipt id. If either is
            // missing, an orange warning replaces it.
            if (attachments != null && item.receiptId.isNotBlank()) {
                ReceiptViewer(
                    receiptId = item.receiptId,
                    attachments = attachments,
                    tripId = item.tripId,
                )
            } else {
                Text(
                    text = "Sin comprobante adjunto",
                    color = InboxOrange,
                    fontSize = 12.sp,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A weight of 1.3 against 1 makes the verify button a bit wider than the reject
                // button.
                Button(
                    modifier = Modifier.weight(1.3f),
                    onClick = { onDecision(TransferDecision.VERIFY) },
                    shape = RutacashShapes.button,
                ) {
                    Icon(Icons.Filled.Check, contentDescription = null)
                    Text("Verificar", modifier = Modifier.padding(start = 6.dp))
                }
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    onClick = { onDecision(TransferDecision.REJECT) },
                    shape = RutacashShapes.button,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Rutacash.colors.danger),
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                    Text("Rechazar", modifier = Modifier.padding(start = 6.dp))
                }
            }
        }
    }
}

/**
 * Read-only card for a reviewed transfer, showing the outcome label, who resolved it, and any
 * rejection note.
 */
@Composable
internal fun ReviewedTransferCard(item: TransferInboxItem, accountNames: Map<String, String>) {
    val verified = item.status == PaymentStatus.CONFIRMED
    // Any status other than CONFIRMED or VOIDED is shown as "Rechazada".
    val status = when (item.status) {
        PaymentStatus.CONFIRMED -> "Verificada"
        PaymentStatus.VOIDED -> "Anulada"
        else -> "Rechazada"
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                text = item.passengerName.ifBlank { "Pasajero sin nombre" },
                color = InboxNavy,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "${item.tripLabel} · ${item.seatLabel}",
                color = InboxNavy.copy(alpha = 0.7f),
                fontSize = 13.sp,
            )
            // Only confirmed transfers are shown in green. Voided and rejected ones share the
            // orange warning colour.
            Text(
                text = "${formatAmount(item.amount)} · $status",
                color = if (verified) InboxGreen else InboxOrange,
                fontWeight = FontWeight.SemiBold,
            )
            // The resolver wins; without one, the registering account is shown.
            val resolver = item.record.resolvedByAccountId.ifBlank { item.record.registeredByAccountId }
            Text(
                text = "Revisó: ${accountLabel(resolver, accountNames)}",
                color = InboxNavy.copy(alpha = 0.62f),
                fontSize = 12.sp,
            )
            // A note line is added only when TransferDecisionMessages returns one for this record.
            TransferDecisionMessages.rejectionNote(item.record)?.let { note ->
                Text(text = note, color = InboxOrange, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Turns an account id into display text. A blank id gives "cuenta local", and an id with a missing
 * or blank name falls back to the raw id.
 */
private fun accountLabel(accountId: String, accountNames: Map<String, String>): String {
    if (accountId.isBlank()) return "cuenta local"
    return accountNames[accountId]?.takeIf { it.isNotBlank() } ?: accountId
}

/**
 * Placeholder card shown when the open tab has neither transfers nor parcels in the current trip
 * scope.
 */
@Composable
internal fun EmptyTransferCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Text(
            text = "No hay transferencias para mostrar en esta vista.",
            modifier = Modifier.padding(24.dp),
            color = InboxNavy.copy(alpha = 0.68f),
        )
    }
}

/**
 * Screen shown when the role or the caller's flag blocks review. It has only a message and a back
 * button, and none of the inbox data appears.
 */
@Composable
private fun TransferInboxDeniedScreen(onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InboxBackground)
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
    ) {
        Text(
            text = "Transferencias no autorizadas",
            color = InboxNavy,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        Text(
            text = "Sólo el Gerente y los Administradores pueden verificar transferencias.",
            color = InboxNavy.copy(alpha = 0.7f),
        )
        Button(onClick = onBack, shape = RutacashShapes.button) {
            Text("Volver")
        }
    }
}

/**
 * Amounts are Long values, and every card and header formats them through this single helper,
 * which delegates to PesoAmountFormat.
 */
private fun formatAmount(amount: Long): String = PesoAmountFormat.format(amount)
