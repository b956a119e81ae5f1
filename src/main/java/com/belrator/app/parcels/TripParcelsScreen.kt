/*
 * Renders a trip's parcel panel as a lazy list and sends every change through onParcelsChange.
 * TripParcelsScreen works out the closed flag and the register, void and review rights once, and
 * filters the parcels to the trip. It keeps the open form, the dialog targets and the feedback
 * text as saveable state keyed on the trip id. buildParcelList reads that state and writes it back
 * only through the setter lambdas it is given. Each action builds a command from ParcelsCommands,
 * hands it to onParcelsChange, and treats a null denial as success.
 */
package com.belrator.app.parcels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.coachLabel
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Parcel panel of a trip: the parcel list plus the collect and void dialogs. Accounts that
 * can neither register, void nor review parcels get the denied screen instead.
 */
@Composable
fun TripParcelsScreen(
    trip: Trip,
    role: UserRole,
    canRegisterParcels: Boolean,
    parcels: List<TripParcel>,
    onboardPassengers: List<TripRosterEntry> = emptyList(),
    actorAccountId: String,
    accountNames: Map<String, String> = emptyMap(),
    attachments: AttachmentStore? = null,
    onParcelsChange: ((List<TripParcel>) -> ParcelsOutcome?) -> ParcelDenial?,
    onBack: () -> Unit,
    now: () -> Long = System::currentTimeMillis,
) {
    // A trip counts as closed if the access policy says so or it is archived; either one alone is
    // enough to block collecting and voiding below.
    val closed = TripAccessPolicy.isClosed(trip) || trip.archived
    val canRegister = ParcelLedger.canRegister(trip, canRegisterParcels)
    val canVoid = ParcelLedger.canVoidAny(role, trip)
    val canReview = ParcelLedger.canReview(role)

    // The gate reads the caller's raw canRegisterParcels flag, not the trip-aware canRegister, so
    // an account with that flag still gets the panel on a closed trip, only without the register
    // action.
    if (!canRegisterParcels && !canVoid && !canReview) {
        ParcelsDeniedScreen(onBack)
        return
    }

    // Keyed on the list instance and trip id, so the filter reruns only when either changes, not
    // on every recomposition.
    val tripParcels = remember(parcels, trip.id) { ParcelLedger.forTrip(parcels, trip.id) }

    // Saveable state holds plain flags and parcel ids rather than parcel objects, and the trip.id
    // key resets all four when another trip is shown.
    var showForm by rememberSaveable(trip.id) { mutableStateOf(false) }
    var voidParcelId by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    var collectParcelId by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }
    var feedback by rememberSaveable(trip.id) { mutableStateOf<String?>(null) }

    // Intercepts back only while showForm is set; that press just clears the flag instead of
    // leaving the screen.
    BackHandler(enabled = showForm) { showForm = false }

    // Every setter passed below writes one of the four state variables above, so list taps drive
    // the dialogs drawn after the list.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(parcelBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        buildParcelList(
            canRegister = canRegister,
            closed = closed,
            tripParcels = tripParcels,
            trip = trip,
            accountNames = accountNames,
            role = role,
            actorAccountId = actorAccountId,
            canVoid = canVoid,
            canReview = canReview,
            attachments = attachments,
            showForm = showForm,
            feedback = feedback,
            onboardPassengers = onboardPassengers,
            onParcelsChange = onParcelsChange,
            now = now,
            setShowForm = { showForm = it },
            setVoidParcelId = { voidParcelId = it },
            setCollectParcelId = { collectParcelId = it },
            setFeedback = { feedback = it },
        )
    }

    // The collect dialog shows only while the stored id still resolves to a parcel in this trip.
    // If that parcel leaves the list, the dialog disappears even though collectParcelId stays set.
    val collectParcel = collectParcelId?.let { id -> tripParcels.firstOrNull { it.id == id } }
    if (collectParcel != null) {
        // The balance is taken from the same filtered list, so it reflects collections already
        // recorded for this parcel.
        CollectParcelDialog(
            parcel = collectParcel,
            balance = ParcelLedger.balanceOf(tripParcels, collectParcel),
            attachments = attachments,
            onDismiss = { collectParcelId = null },
            onConfirm = { amount, method, receiptId ->
                val denial =
                    onParcelsChange(ParcelsCommands.collect(collectParcel.id, amount, method, actorAccountId, canRegister, closed, now(), receiptId))
                if (denial == null) {
                    // On a denial the id stays set, so the dialog stays open and no feedback is
                    // written.
                    collectParcelId = null
                    feedback = "Cobro registrado."
                }
            },
        )
    }

    // Copied into a local val so the null check below and the onConfirm closure use one stable id,
    // even if the state changes later.
    val voidId = voidParcelId
    // The dialog opens even when the parcel is no longer in the trip's list.
    val voidTarget = voidId?.let { id -> tripParcels.firstOrNull { it.id == id } }
    if (voidId != null) {
        // parcel may be null here; the void still goes to ParcelsCommands.void by id.
        VoidParcelDialog(
            parcel = voidTarget,
            onDismiss = { voidParcelId = null },
            onConfirm = { reason ->
                val denial =
                    onParcelsChange(ParcelsCommands.void(voidId, reason, actorAccountId, canVoid, canRegister, closed, now()))
                if (denial == null) {
                    // Same success rule as collecting: a non-null denial keeps the dialog open and
                    // leaves the feedback untouched.
                    voidParcelId = null
                    feedback = "Pieza anulada. El historial queda registrado."
                }
            },
        )
    }
}

/**
 * The panel's list: trip line, feedback, closed notice, and either the new-parcel form (while
 * [showForm] holds, so Back closes it) or the totals, the register action and one card per
 * ledger entry with its collect, void and transfer-review actions.
 */
private fun LazyListScope.buildParcelList(
    canRegister: Boolean,
    closed: Boolean,
    tripParcels: List<TripParcel>,
    trip: Trip,
    accountNames: Map<String, String>,
    role: UserRole,
    actorAccountId: String,
    canVoid: Boolean,
    canReview: Boolean,
    attachments: AttachmentStore?,
    showForm: Boolean,
    feedback: String?,
    onboardPassengers: List<TripRosterEntry>,
    onParcelsChange: ((List<TripParcel>) -> ParcelsOutcome?) -> ParcelDenial?,
    now: () -> Long,
    setShowForm: (Boolean) -> Unit,
    setVoidParcelId: (String?) -> Unit,
    setCollectParcelId: (String?) -> Unit,
    setFeedback: (String?) -> Unit,
) {
    // Header line built from the coach label, route and date, for example "Coach 3 · A – B ·
    // <date>".
    item { Text("${trip.coachLabel} · ${trip.route} · ${trip.date}", color = Rutacash.colors.inkSoft, fontSize = 13.sp) }
    // The feedback card stays until its button clears it, or until a collect, void or register tap
    // clears it first.
    if (feedback != null) {
        item {
            ClearCard {
                Text(feedback, color = parcelNavy, fontWeight = FontWeight.SemiBold)
                OutlinedButton(
                    onClick = { setFeedback(null) },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripParcelsScreenKt.lambda1352689665,
                )
            }
        }
    }
    // The closed notice is added only when closed is true and sits above both the form and the
    // list.
    if (closed) item(content = ComposableSingletonsTripParcelsScreenKt.lambda303548214)
    // While the form is open it replaces everything below it. The early return skips the totals,
    // cards and trailing item.
    if (showForm) {
        item {
            ParcelFormContent(
                onboardPassengers = onboardPassengers,
                attachments = attachments,
                onCancel = { setShowForm(false) },
                onConfirm = { form ->
                    registerParcel(onParcelsChange, trip, actorAccountId, canRegister, closed, now, setFeedback, setShowForm, form)
                },
            )
        }
        return
    }
    // Totals receive the whole filtered list, reversal entries included.
    item { ParcelTotalsCard(tripParcels) }
    if (canRegister) {
        // Clears old feedback before opening the form, so a previous message does not sit above
        // the new entry.
        item { PrimaryActionButton("+  Cargar un bulto", { setFeedback(null); setShowForm(true) }) }
    }
    // An empty trip gets a single placeholder item instead of cards; the totals card and register
    // button above still appear.
    if (tripParcels.isEmpty()) {
        item(content = ComposableSingletonsTripParcelsScreenKt.lambdaNeg869423666)
    } else {
        // Cards are keyed by parcel id, so ids must be unique within the list; Compose lazy lists
        // reject duplicate keys.
        items(tripParcels, key = { it.id }) { p ->
            val balance = ParcelLedger.balanceOf(tripParcels, p)
            // A reversal entry and the parcel it voids both count as reversed, so both go grey.
            val reversed = p.isReversal || ParcelLedger.isReversed(tripParcels, p.id)
            // Collect is offered only on a live, non-collection entry that still owes money and
            // was not rejected. A parcel with balance 500 shows Collect; once collections bring
            // its balance to 0 the button goes away.
            val canCollect = canRegister && !closed && !reversed && !p.isCollection && balance > 0L &&
                p.status != PaymentStatus.REJECTED
            // Voiding needs the any-void right, or the register right on one's own parcel.
            val canVoidThis = !reversed && !closed && (canVoid || canRegister && ParcelLedger.isOwn(p, actorAccountId))
            // collectedFor is the parcel this entry collects for. It is null when the entry is not
            // a collection or that parcel is missing from the list.
            ParcelCard(
                reversed = reversed,
                parcel = p,
                balance = balance,
                collectedFor = tripParcels.firstOrNull { it.id == p.collectionOfParcelId },
                canCollect = canCollect,
                onCollect = { setFeedback(null); setCollectParcelId(p.id) },
                accountNames = accountNames,
                attachments = attachments,
                canVoid = canVoidThis,
                canReview = canReview && p.awaitsVerification && !p.isReversal,
                onVoid = { setFeedback(null); setVoidParcelId(p.id) },
                // The clock is read at tap time; a null result clears the message.
                onReview = { confirm ->
                    val denial = onParcelsChange(ParcelsCommands.review(p.id, confirm, role, actorAccountId, closed, now()))
                    setFeedback(denial?.let(ParcelMessages::text))
                },
            )
        }
    }
    // A final fixed item closes both the empty and the filled list, but not the form view, which
    // returned earlier.
    item(content = ComposableSingletonsTripParcelsScreenKt.lambda539926387)
}

/**
 * Stacks a dim 60%-white label over its content with a 4 dp gap, for use on a dark dialog surface.
 */
@Composable
private fun DialogSection(label: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}

/**
 * The label takes a fixed 72 dp width, so values in stacked rows line up in one column.
 */
@Composable
private fun DialogLabel(label: String, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(72.dp))
        Text(text, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Keeps only digits in the value. A pasted "1.500" becomes "1500" and letters vanish, but an empty
 * string can still come through, so callers must handle it when parsing.
 */
@Composable
private fun AmountField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // Teal focus border, label and cursor with a faint white idle border fit the white text used
    // on the dark dialog.
    OutlinedTextField(
        value = value,
        onValueChange = { next -> onValueChange(next.filter { it.isDigit()  }) },
        modifier = modifier,
        singleLine = true,
        prefix = { Text("$", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp) },
        textStyle =
            TextStyle(
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            ),
        colors =
            OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF4FD1C5),
                unfocusedBorderColor = Color.White.copy(alpha = 0.28f),
                focusedLabelColor = Color(0xFF4FD1C5),
                unfocusedLabelColor = Color.White.copy(alpha = 0.6f),
                cursorColor = Color(0xFF4FD1C5),
            ),
    )
}
