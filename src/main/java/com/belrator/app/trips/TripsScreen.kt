/*
 * Draws the whole trips screen from one composable that picks one face on every composition: the
 * edit form when an edit session resolves, the sheet of the selected trip when details are open,
 * and otherwise a lazy list that switches between list, calendar and archive views. Screen state
 * is kept in saveable strings and booleans (enum names, ids, date texts), so it survives activity
 * recreation; only the range being picked and today's date are plainly remembered. A lifecycle
 * observer, a system broadcast receiver and a midnight timer keep today current. Requests from
 * outside arrive through one launched effect, and every edit leaves through callbacks.
 */
package com.belrator.app.trips

import android.content.IntentFilter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountTripAccess
import com.belrator.app.dashboard.UserRole
import com.belrator.app.domain.UniqueIds
import com.belrator.app.fleet.Coach
import com.belrator.app.fleet.LocalFleet
import com.belrator.app.layout.ChoiceRow
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.CountChip
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SectionLabel
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.navigation.NavigationDrawerModel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZonedDateTime
import kotlinx.coroutines.delay

/**
 * Pantalla de viajes: lista por estado, calendario y archivo; la hoja de un viaje; y el
 * formulario de alta o edición.
 *
 * Los datos llegan por parámetro y los cambios salen por callbacks: [onTripsChange] recibe la
 * lista de viajes después de un alta, una edición o un cambio de permisos; [onTripStatusChange]
 * pide un cambio de estado y devuelve el aviso a mostrar (null si no hay); [onTripRemoved] y
 * [onTripRestored] piden sacar un viaje de la lista o devolverlo, y el resultado vuelve como
 * [tripRemovalMessage]. [requestedTripId] abre la hoja de ese viaje (o sus permisos, si
 * [requestedTripDestinationName] es TRIP_PERMISSIONS); un [resetRequestToken] nuevo sin viaje
 * pedido vuelve a la lista.
 */
@Composable
fun TripsScreen(
    trips: List<Trip>,
    role: UserRole,
    account: AccountRecord?,
    accounts: List<AccountRecord>,
    coaches: List<Coach>,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    tripOverview: (Trip) -> TripOverview,
    onTripsChange: (List<Trip>) -> Unit,
    onTripStatusChange: (Trip, TripStatus, String) -> String?,
    onTripRemoved: (String) -> Unit,
    onTripRestored: (String) -> Unit,
    onArchivedTripConsulted: (String, DrawerDestination) -> Unit,
    onContextTripChanged: (Trip?) -> Unit,
    tripRemovalMessage: String?,
    onTripRemovalMessageShown: () -> Unit,
    requestedTripId: String?,
    requestedTripDestinationName: String?,
    resetRequestToken: Int,
) {
    // Without an account the id is empty, and that value is what the access checks below receive;
    // what they allow for it is decided by those policies.
    val accountId = account?.id.orEmpty()

    // "Today" follows the device: a date, time or zone change, coming back to the app and
    // midnight all refresh it. The midnight wait restarts whenever the token changes.
    val currentDate = remember { mutableStateOf(LocalDate.now()) }
    val dateRefreshToken = remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner and the context: when either changes, or the screen leaves
    // composition, Compose disposes the object returned at the end, and this block runs again with
    // a new observer and receiver.
    DisposableEffect(lifecycleOwner, context) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshAndReschedule(currentDate, dateRefreshToken)
        }
        // Gets the same two state holders as the observer, so a system broadcast refreshes the
        // date and restarts the timer just as coming back to the app does.
        val receiver = SystemChangeReceiver(currentDate, dateRefreshToken)
        lifecycleOwner.lifecycle.addObserver(observer)
        // The filter gets one action for each entry in the policy's list, so that list alone
        // decides which system changes are heard.
        val filter = IntentFilter().apply { TripDateRefreshPolicy.observedSystemActions.forEach { addAction(it) } }
        // RECEIVER_NOT_EXPORTED keeps other apps from sending broadcasts to this receiver, while
        // broadcasts from the system still arrive.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // This object receives the owner, observer, context and receiver registered above and is
        // what runs when the effect is disposed.
        CurrentTripDateDisposable(lifecycleOwner, observer, context, receiver)
    }
    // Keyed on intValue, so each refresh that changes the token cancels this coroutine and starts
    // it again with a new wait; leaving composition also cancels it.
    LaunchedEffect(dateRefreshToken.intValue) {
        // The wait is measured from the current zoned time, so the device zone at the moment of
        // launch decides when the day turns.
        delay(TripDateRefreshPolicy.millisUntilNextDay(ZonedDateTime.now()))
        refreshAndReschedule(currentDate, dateRefreshToken)
    }
    // Reading value here subscribes the composition, so a refreshed date recomposes every view
    // with the new today.
    val today = currentDate.value

    // Only operational trips that the role and account may see feed the list, the calendar, the
    // sheet and the chip counts; archived trips are kept apart for the archive view.
    val visible = TripAccessPolicy.visibleTrips(TripArchiving.operational(trips), role, accountId)
    // Archived trips are checked one by one with canView rather than going through visibleTrips.
    val archivedTrips = TripArchiving.archived(trips).filter { TripAccessPolicy.canView(it, role, accountId) }
    // The mode is saved by its enum name so rememberSaveable can store a plain string; valueOf on
    // the next line turns it back into the enum.
    val viewModeName = rememberSaveable { mutableStateOf(TripViewMode.LIST.name) }
    val viewMode = TripViewMode.valueOf(viewModeName.value)
    val filterName = rememberSaveable { mutableStateOf<String?>(null) }
    // Until a filter chip is tapped, the filter is worked out again on every composition from the
    // visible trips and today, so this opening choice can change as trips or the date change;
    // after a tap, the saved name wins.
    val filter = filterName.value?.let { TripListFilter.valueOf(it) } ?: TripListFilter.opening(visible, today)
    // Set to today's month on first composition only, so later date refreshes leave the shown
    // month where it is.
    val monthText = rememberSaveable { mutableStateOf(YearMonth.from(today).toString()) }
    val selectedDateText = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedTripId = rememberSaveable { mutableStateOf<String?>(null) }
    val editingTripId = rememberSaveable { mutableStateOf<String?>(null) }
    // A new trip's draft is kept as three saved texts rather than a Trip, so it survives
    // recreation; a completed range sets all three together and closeForm clears them together.
    val draftTripId = rememberSaveable { mutableStateOf<String?>(null) }
    val draftDepartureText = rememberSaveable { mutableStateOf<String?>(null) }
    val draftReturnText = rememberSaveable { mutableStateOf<String?>(null) }
    // The sheet shows only while this is true and the selected id still matches a visible trip;
    // otherwise the list shows and the id stays saved.
    val showingTripDetails = rememberSaveable { mutableStateOf(false) }
    val managingPermissions = rememberSaveable { mutableStateOf(false) }
    // null while no new trip's dates are being picked on the calendar.
    val rangeSelection = remember { mutableStateOf<TripRangeSelection?>(null) }

    // Clears every saved value that the draft restore and TripEditingTarget.resolve read below, so
    // the trip list is left as their only other input.
    val closeForm = {
        editingTripId.value = null
        draftTripId.value = null
        draftDepartureText.value = null
        draftReturnText.value = null
    }
    // Runs on first composition and whenever the token or the request changes. A requested trip
    // takes precedence: any open form is closed and its sheet opens, with permissions only for
    // that destination. Otherwise the reset check decides whether to drop the form, selection,
    // sheet and range picking; the view mode and filter stay as they were.
    LaunchedEffect(resetRequestToken, requestedTripId, requestedTripDestinationName) {
        if (requestedTripId != null) {
            closeForm()
            selectedTripId.value = requestedTripId
            showingTripDetails.value = true
            managingPermissions.value = requestedTripDestinationName == DrawerDestination.TRIP_PERMISSIONS.name
        } else if (TripScreenReset.applies(resetRequestToken, requestedTripId)) {
            closeForm()
            selectedDateText.value = null
            selectedTripId.value = null
            showingTripDetails.value = false
            managingPermissions.value = false
            rangeSelection.value = null
        }
    }
    // Clears any edit or draft through the form transitions, then starts an empty range selection
    // and switches to the calendar, where day taps feed that selection.
    val startCreation = {
        val cleared = TripFormTransitions.startRangeCreation(
            TripFormState(editingTripId.value, draftTripId.value, draftDepartureText.value, draftReturnText.value),
        )
        editingTripId.value = cleared.editingTripId
        draftTripId.value = cleared.draftTripId
        draftDepartureText.value = cleared.draftDeparture
        draftReturnText.value = cleared.draftReturn
        rangeSelection.value = TripRangeSelection()
        viewModeName.value = TripViewMode.CALENDAR.name
    }

    // The removal or restore result shows as a dialog over whichever face is drawn; both
    // dismissing it and pressing its button call onTripRemovalMessageShown.
    if (tripRemovalMessage != null) {
        AlertDialog(
            onDismissRequest = onTripRemovalMessageShown,
            text = { Text(tripRemovalMessage) },
            confirmButton = {
                Button(
                    onClick = onTripRemovalMessageShown,
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-2`,
                )
            },
        )
    }

    // Rebuilt from the saved texts on every composition, so an unfinished draft comes back after
    // recreation.
    val draftTrip = TripDraftRestore.restore(draftTripId.value, draftDepartureText.value, draftReturnText.value)
    // A session exists only for roles that can manage trips; for any other role the saved ids are
    // ignored and the screen falls through to the sheet or the list.
    val session = TripEditingTarget.resolve(draftTrip, editingTripId.value, trips)
        ?.takeIf { TripPermissions.canManageTrips(role) }
    // Looked up among visible trips only, so a trip that gets archived or hidden closes its sheet
    // while its saved id stays.
    val selectedTrip = visible.firstOrNull { it.id == selectedTripId.value }

    // Coaches are provided through LocalFleet to everything drawn below, so nested cards and forms
    // can read them without a parameter.
    CompositionLocalProvider(LocalFleet provides coaches) {
        when {
            // Keyed by trip id, so moving to another trip or draft starts the form with fresh
            // remembered state instead of the previous trip's fields.
            session != null -> key(session.trip.id) {
                // Back only closes the form; if the sheet was open before editing, it shows again,
                // since editing leaves its flags alone.
                BackHandler(onBack = closeForm)
                // A new draft is saved through create and an existing trip through update; in both
                // cases the whole returned list goes up, the form closes and the saved trip's
                // sheet opens.
                TripEditForm(
                    session = session,
                    coaches = coaches,
                    hasMovements = TripArchiving.hasMovements(
                        session.trip.id, passengerRoster, reservationRoster, payments, seatClosures,
                    ),
                    usesReturn = TripOneWayLock.usesReturn(session.trip.id, passengerRoster, reservationRoster),
                    onCancel = closeForm,
                    onSave = { updated ->
                        onTripsChange(
                            if (session.isNew) TripStructuralEdits.create(trips, updated, role)
                            else TripStructuralEdits.update(trips, updated, role),
                        )
                        closeForm()
                        selectedTripId.value = updated.id
                        showingTripDetails.value = true
                    },
                )
            }

            // Needs both the flag and a visible trip: a requested id that is not visible leaves
            // the list on screen.
            showingTripDetails.value && selectedTrip != null -> {
                val closeDetails = {
                    showingTripDetails.value = false
                    managingPermissions.value = false
                }
                BackHandler(onBack = closeDetails)
                // The drawer's "this trip" entries follow the open trip; leaving reports null.
                DisposableEffect(selectedTrip) {
                    onContextTripChanged(selectedTrip)
                    ContextTripDisposable(onContextTripChanged)
                }
                // The permissions flag counts only when this account may authorize trips;
                // otherwise the normal sheet is shown instead.
                if (managingPermissions.value && AccountTripAccess.canAuthorizeTrips(account)) {
                    // The list goes up only when the edited trip differs from the one shown, so
                    // closing without changes sends nothing.
                    TripPermissionsEditor(
                        trip = selectedTrip,
                        accounts = accounts,
                        actor = account,
                        onTripChange = { updated ->
                            if (updated != selectedTrip) onTripsChange(TripStructuralEdits.update(trips, updated, role))
                        },
                        onClose = { managingPermissions.value = false },
                    )
                } else {
                    // Siblings are the visible trips on the same date, ordered by time, and
                    // picking one only changes the selected id. Removing first closes the sheet
                    // and drops the selection, then asks for removal, so the sheet is not left
                    // pointing at a trip that leaves the list.
                    TripDetails(
                        trip = selectedTrip,
                        siblings = visible.filter { it.date == selectedTrip.date }.sortedBy { it.time },
                        today = today,
                        overview = tripOverview(selectedTrip),
                        role = role,
                        canAuthorize = AccountTripAccess.canAuthorizeTrips(account),
                        onTripSelected = { selectedTripId.value = it.id },
                        onTripStatusChange = onTripStatusChange,
                        onEdit = {
                            closeForm()
                            editingTripId.value = selectedTrip.id
                        },
                        onManagePermissions = { managingPermissions.value = true },
                        onRemove = {
                            closeDetails()
                            selectedTripId.value = null
                            onTripRemoved(selectedTrip.id)
                        },
                        onClose = closeDetails,
                        // Without the «Más» tab, the trip's screens open from its sheet.
                        tripEntries = if (TripAccessPolicy.isStructuralEditor(role)) emptyList()
                        else NavigationDrawerModel.tripEntries(selectedTrip, role, accountId)
                            .filter { it.destination != DrawerDestination.TRIP_SUMMARY },
                        onOpenEntry = { onArchivedTripConsulted(selectedTrip.id, it) },
                    )
                }
            }

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    ChoiceRow {
                        CountChip("Lista", viewMode == TripViewMode.LIST, { viewModeName.value = TripViewMode.LIST.name })
                        CountChip("Calendario", viewMode == TripViewMode.CALENDAR, {
                            viewModeName.value = TripViewMode.CALENDAR.name
                        })
                        // Only structural editors get the archive chip.
                        if (TripAccessPolicy.isStructuralEditor(role)) {
                            CountChip(TripListFilter.ARCHIVED.label, viewMode == TripViewMode.ARCHIVED, {
                                viewModeName.value = TripViewMode.ARCHIVED.name
                            })
                        }
                    }
                }
                // The new-trip button is hidden in the archive view and for roles that cannot
                // manage trips, the same role check that gates the edit session.
                if (viewMode != TripViewMode.ARCHIVED && TripPermissions.canManageTrips(role)) {
                    item { PrimaryActionButton("Nuevo viaje", startCreation) }
                }
                when (viewMode) {
                    TripViewMode.LIST -> {
                        item {
                            ChoiceRow {
                                // Every filter except ARCHIVED gets a chip showing its label and
                                // the number of visible trips it selects; for example, three
                                // matching trips give the label followed by 3.
                                TripListFilter.entries.filter { it != TripListFilter.ARCHIVED }.forEach { option ->
                                    CountChip(
                                        "${option.label} ${TripListFilter.select(visible, option, today).size}",
                                        option == filter,
                                        { filterName.value = option.name },
                                    )
                                }
                            }
                        }
                        // The rows use the filter in effect, which may be the opening one rather
                        // than one that was tapped.
                        val list = TripListFilter.select(visible, filter, today)
                        if (list.isEmpty()) {
                            item { Text("Sin viajes en «${filter.label}».", color = Rutacash.colors.inkSoft, fontSize = 14.sp) }
                        }
                        // Rows are keyed by trip id, so scroll position and item state follow each
                        // trip when the list reorders.
                        items(
                            list.size,
                            key = ItemKeyLookup({ it.id }, list),
                            contentType = ItemContentTypeLookup(NoItemKey, list),
                        ) { index ->
                            TripCardItem(
                                list, today, tripOverview, selectedDateText, selectedTripId, editingTripId,
                                draftTripId, draftDepartureText, draftReturnText, showingTripDetails,
                            )(this, index)
                        }
                    }

                    TripViewMode.CALENDAR -> {
                        // Every write to monthText in this screen comes from YearMonth.toString,
                        // so parse reads it back.
                        val month = YearMonth.parse(monthText.value)
                        // A saved date that TripCalendar cannot parse counts as no selection
                        // instead of throwing.
                        val selectedDate = selectedDateText.value?.let { runCatching { TripCalendar.parse(it) }.getOrNull() }
                        item { TripMonthHeader(month) { monthText.value = it.toString() } }
                        // While a range is being picked, a prompt and a cancel button sit above
                        // the grid; cancelling drops only the selection and stays in the calendar.
                        rangeSelection.value?.let { selection ->
                            item {
                                Row {
                                    Text(
                                        if (selection.departure == null) "Tocá el día de salida del viaje nuevo."
                                        else "Tocá el día de regreso.",
                                        Modifier.weight(1f),
                                        color = tripOrange,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    TextButton(onClick = { rangeSelection.value = null }) { Text("Cancelar") }
                                }
                            }
                        }
                        item {
                            // A tap either selects the day whose trips are listed below or, while
                            // a range is being picked, feeds the selection.
                            TripMonthGrid(month, visible, today, selectedDate, rangeSelection.value) { date ->
                                val selection = rangeSelection.value
                                if (selection == null) {
                                    selectedDateText.value = TripCalendar.format(date)
                                } else {
                                    // select returns the next state. Once it holds both a
                                    // departure and a return, picking ends and a draft with a new
                                    // id is saved for the session lookup above to read; until then
                                    // the partial selection is kept.
                                    val picked = selection.select(date)
                                    val departure = picked.departure
                                    val returnDate = picked.returnDate
                                    if (departure != null && returnDate != null) {
                                        rangeSelection.value = null
                                        draftTripId.value = UniqueIds.next()
                                        draftDepartureText.value = TripCalendar.format(departure)
                                        draftReturnText.value = TripCalendar.format(returnDate)
                                    } else {
                                        rangeSelection.value = picked
                                    }
                                }
                            }
                        }
                        item(content = ComposableSingletonsTripsScreenKt.`lambda-5`)
                        if (selectedDate != null) {
                            // The day's trips come from the visible ones only, so archived trips
                            // never show here.
                            val onDate = TripCalendar.tripsOn(selectedDate, visible)
                            item { SectionLabel("Viajes del ${TripCalendar.format(selectedDate)}") }
                            if (onDate.isEmpty()) {
                                item { Text("Ese día no hay viajes.", color = Rutacash.colors.inkSoft, fontSize = 14.sp) }
                            }
                            items(onDate.size, key = ItemKeyLookup({ it.id }, onDate)) { index ->
                                val trip = onDate[index]
                                TripCard(
                                    trip,
                                    today,
                                    tripOverview(trip),
                                    remember(trip) {
                                        // Remembered per trip, so the card keeps the same handler
                                        // across recompositions until its trip changes.
                                        TripsScreenOpenTripDetails(
                                            trip, selectedDateText, selectedTripId, editingTripId, draftTripId,
                                            draftDepartureText, draftReturnText, showingTripDetails,
                                        )
                                    },
                                )
                            }
                        }
                    }

                    // Rows come from archivedTrips, which is already filtered by canView; a
                    // restore action is offered only when the role may archive.
                    TripViewMode.ARCHIVED -> {
                        item(content = ComposableSingletonsTripsScreenKt.`lambda-3`)
                        item(content = ComposableSingletonsTripsScreenKt.`lambda-4`)
                        if (archivedTrips.isEmpty()) {
                            item { Text("No hay viajes archivados.", color = Rutacash.colors.inkSoft, fontSize = 14.sp) }
                        }
                        items(
                            archivedTrips.size,
                            key = ItemKeyLookup({ it.id }, archivedTrips),
                            contentType = TripsScreenItemContentType(TripsScreenNullKey, archivedTrips),
                        ) { index ->
                            ArchivedTripItem(
                                archivedTrips, TripArchiving.canArchive(role), onTripRestored, onArchivedTripConsulted,
                            )(this, index)
                        }
                    }
                }
            }
        }
    }
}

/** Un viaje archivado: se consultan sus pasajeros y su cuenta; el Gerente lo devuelve a la lista. */
@Composable
internal fun ArchivedTripRow(
    trip: Trip,
    canArchiveTrips: Boolean,
    onRestore: () -> Unit,
    onConsult: () -> Unit,
    onConsultDetails: () -> Unit,
) {
    ClearCard {
        Text(trip.route, color = tripNavy, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // One summary line joins the coach label, the date and the status display name, separated
        // by middle dots.
        Text(
            "${trip.coachLabel} · ${trip.date} · ${trip.status.displayName}",
            color = Rutacash.colors.inkSoft,
            fontSize = 13.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = onConsult,
                shape = RutacashShapes.button,
                content = ComposableSingletonsTripsScreenKt.`lambda-32`,
            )
            OutlinedButton(
                onClick = onConsultDetails,
                shape = RutacashShapes.button,
                content = ComposableSingletonsTripsScreenKt.`lambda-33`,
            )
        }
        // The restore button appears only when the caller passes true; both consult buttons are
        // always drawn.
        if (canArchiveTrips) {
            Button(
                onClick = onRestore,
                shape = RutacashShapes.button,
                content = ComposableSingletonsTripsScreenKt.`lambda-34`,
            )
        }
    }
}
