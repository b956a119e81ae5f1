/*
 * Hosts the app's root composition. It reads the cloud session and picks the loading, entry, owner
 * panel or member screen. For a member, navigation is a set of boolean screen flags plus a
 * contextual trip, and each move pushes NavigationSnapshot values to a back stack. Company data
 * flows down from CompanyRepository's state into each screen. Every edit a screen reports comes
 * back through a callback that computes writes between the list before and after, then saves them
 * on the composition's coroutine scope. launchTripSave, SeatMapSaves and MoneySave share the
 * cloudSaving and cloudSaveError states, which feed the member notices.
 */
package com.belrator.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountNotActiveScreen
import com.belrator.app.accounts.AccountStatus
import com.belrator.app.accounts.AccountTripAccess
import com.belrator.app.accounts.AccountsScreen
import com.belrator.app.accounts.EntryScreen
import com.belrator.app.accounts.LocalAccountSession
import com.belrator.app.accounts.MyAccountScreen
import com.belrator.app.accounts.RedeemCodeScreen
import com.belrator.app.accounts.SessionLoadingScreen
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.KeystoreAttachmentStore
import com.belrator.app.attachments.ReceiptArchiveEntry
import com.belrator.app.attachments.ReceiptSync
import com.belrator.app.attachments.ReceiptsScreen
import com.belrator.app.audit.TripAuditScreen
import com.belrator.app.brand.CompanyBrand
import com.belrator.app.brand.CompanyBrands
import com.belrator.app.brand.CompanyWatermark
import com.belrator.app.brand.DataNotice
import com.belrator.app.brand.LocalCompanyBrand
import com.belrator.app.cash.CashRecipients
import com.belrator.app.cash.TripCashScreen
import com.belrator.app.cloud.CloudAccountCommands
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CloudSessions
import com.belrator.app.cloud.CodePreview
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.CompanyUsage
import com.belrator.app.cloud.CompanyUsageScreen
import com.belrator.app.cloud.LocalReceiptFetcher
import com.belrator.app.cloud.MoneyChanges
import com.belrator.app.cloud.MoneyWrite
import com.belrator.app.cloud.NotUploadedDialog
import com.belrator.app.cloud.OfflineSales
import com.belrator.app.cloud.PersonChanges
import com.belrator.app.cloud.PlatformRepository
import com.belrator.app.cloud.ReceiptCloud
import com.belrator.app.cloud.ReceiptFetcher
import com.belrator.app.cloud.ReceiptSyncLog
import com.belrator.app.cloud.SeatChanges
import com.belrator.app.cloud.SeatOccupancy
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.cloud.SubscriptionNotice
import com.belrator.app.cloud.TripChanges
import com.belrator.app.dashboard.HomeScreen
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.TripExpensesScreen
import com.belrator.app.fleet.FleetScreen
import com.belrator.app.fleet.LocalFleet
import com.belrator.app.navigation.AppBottomBar
import com.belrator.app.navigation.AppScreen
import com.belrator.app.navigation.BottomBarModel
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.navigation.MoreSheet
import com.belrator.app.navigation.NavigationBackStack
import com.belrator.app.navigation.NavigationDrawerModel
import com.belrator.app.navigation.NavigationSnapshot
import com.belrator.app.parcels.TripParcel
import com.belrator.app.parcels.TripParcelsScreen
import com.belrator.app.payments.LocalReceiptOptional
import com.belrator.app.payments.ParcelTransferInbox
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentsDenial
import com.belrator.app.payments.PaymentsOutcome
import com.belrator.app.payments.ReceiptRequirement
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.SeatMove
import com.belrator.app.payments.SeatMoveMessages
import com.belrator.app.payments.SeatMoveResult
import com.belrator.app.payments.SettlementSubmissionResult
import com.belrator.app.payments.SettlementSubmissions
import com.belrator.app.payments.TransferInbox
import com.belrator.app.payments.TransferInboxScreen
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.payments.TripPaymentsAccess
import com.belrator.app.payments.TripPaymentsScreen
import com.belrator.app.payments.TripSettlementScreen
import com.belrator.app.pc.PcLinkScreen
import com.belrator.app.pc.PcRequestPrompt
import com.belrator.app.people.PeopleScreen
import com.belrator.app.people.PassengerPersonLink
import com.belrator.app.people.Person
import com.belrator.app.persistence.TripScopedRoster
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.platform.PlatformPanelScreen
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatMapsScreen
import com.belrator.app.seatmap.SeatRelocation
import com.belrator.app.seatmap.SeatsChange
import com.belrator.app.time.AppClock
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.LocalCoachNames
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripArchiving
import com.belrator.app.trips.TripAttachedRecords
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripPassengersScreen
import com.belrator.app.trips.TripRemoval
import com.belrator.app.trips.TripRemovalMessages
import com.belrator.app.trips.TripSeatMapAccess
import com.belrator.app.trips.TripsScreen
import com.belrator.app.ui.theme.Appearance
import com.belrator.app.ui.theme.AppearanceStore
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashTheme
import com.belrator.app.ui.theme.rutacashBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Acento de la app (petróleo), para las piezas de la raíz. */
internal val Petrol: Color
    /**
     * This is a getter, not a stored value. It reads the current theme's accent on each call, so
     * it follows a switch between light and dark, and it can only be read inside a composition.
     */
    @Composable get() = Rutacash.colors.accent

/** Tinta principal (azul marino), para las piezas de la raíz. */
internal val Navy: Color
    /**
     * Like Petrol, this is read from the theme at each call, so the color always matches the
     * palette in force where it is used.
     */
    @Composable get() = Rutacash.colors.ink

/** Tarjeta que avisa que los datos son simulados; solo con el aviso encendido ([DataNotice.show]). */
@Composable
fun SimulatedDataBanner() {
    // With the notice off, nothing is composed, not even an empty card, so callers can place the
    // banner unconditionally.
    if (!DataNotice.show) return
    Card(
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.warningSoft),
        content = ComposableSingletonsMainActivityKt.simulatedDataCardContent,
    )
}

/**
 * Raíz de la app: el tema, la sesión (entrada, código, panel del dueño, cuenta no activa) y el
 * área de la cuenta con su navegación.
 */
@Composable
fun BelraTorApp() {
    val context = LocalContext.current
    // The store is created once for the composition. The appearance read from it is held in state
    // so that a change recomposes at once. It is written back to the store only from My account's
    // appearance callback.
    val appearanceStore = remember { AppearanceStore.from(context) }
    var appearance by remember { mutableStateOf(appearanceStore.read()) }
    // The session flow drives every branch below. collectAsState recomposes this function on each
    // new session value, and the when further down branches on that value.
    val cloud = remember { CloudSessions.repository(context) }
    val session by cloud.session.collectAsState()
    // Every save, entry step, person lookup and not-uploaded resolution launches on this scope, so
    // all of them are cancelled if the root leaves the composition.
    val uiScope = rememberCoroutineScope()

    // Entry and code.
    val entryBusy = remember { mutableStateOf(false) }
    // The entry screen and the code screen share this error and entryBusy. Both hand their steps
    // to runEntryStep together with these two states.
    val entryError = remember { mutableStateOf<String?>(null) }
    val showRedeem = remember { mutableStateOf(false) }
    // Holds the checked code's preview while the code screen is open. It is cleared once an active
    // member is shown.
    val codePreview = remember { mutableStateOf<CodePreview?>(null) }

    // Navigation of the member area, in NavigationSnapshot's order.
    val navigationBackStack = remember { mutableStateOf<List<NavigationSnapshot>>(emptyList()) }
    // Each of these flags opens one member screen. navigate clears all of them before setting one,
    // so normally at most one is true. currentScreen resolves any overlap by the order of its
    // when.
    val showAccounts = remember { mutableStateOf(false) }
    val showMyAccount = remember { mutableStateOf(false) }
    val showTransfers = remember { mutableStateOf(false) }
    val showPeople = remember { mutableStateOf(false) }
    val showFleet = remember { mutableStateOf(false) }
    val showReceipts = remember { mutableStateOf(false) }
    val showPassengers = remember { mutableStateOf(false) }
    val showPayments = remember { mutableStateOf(false) }
    val showExpenses = remember { mutableStateOf(false) }
    val showSettlement = remember { mutableStateOf(false) }
    val showSeatMaps = remember { mutableStateOf(false) }
    val showTrips = remember { mutableStateOf(false) }
    val showCash = remember { mutableStateOf(false) }
    val showTripTransfers = remember { mutableStateOf(false) }
    val showParcels = remember { mutableStateOf(false) }
    val showAudit = remember { mutableStateOf(false) }
    // This trip id wins over contextualTrip when the seat map looks up its trip. It is saved in
    // the snapshot as selectedTripId.
    val selectedSeatMapTripId = remember { mutableStateOf<String?>(null) }
    // Only this trip's id goes into a snapshot. Every trip screen looks the trip up again by id in
    // the current trips list, so cloud edits to the trip show without updating this copy.
    val contextualTrip = remember { mutableStateOf<Trip?>(null) }
    val requestedTripId = remember { mutableStateOf<String?>(null) }
    val requestedTripDestinationName = remember { mutableStateOf<String?>(null) }
    // Raised on each request to the trips screen, so two identical requests in a row still differ.
    // For example, opening the same trip's summary twice passes the same requestedTripId, but the
    // token goes from 4 to 5.
    val tripNavigationRequestToken = remember { mutableIntStateOf(0) }
    // The seat that the seat map is asked to open on. The dashboard's passenger search and the
    // passengers list set it just before navigating to the trip seat map.
    val requestedSeatKey = remember { mutableStateOf<SeatAssignmentKey?>(null) }
    // Text for a refused archive or delete. The trips screen shows it and clears it through
    // onTripRemovalMessageShown.
    val tripRemovalMessage = remember { mutableStateOf<String?>(null) }
    // showMore, showUsage and showPcLink are not in flags. They open over the current screen, are
    // never pushed to the back stack, are not part of the saved snapshot, and signOut leaves them
    // as they are.
    val showMore = remember { mutableStateOf(false) }
    val showUsage = remember { mutableStateOf(false) }
    val showPcLink = remember { mutableStateOf(false) }

    // The order here must match both snapshot() and the values list in the restore below, because
    // the restore pairs this list with the saved values by position through zip.
    val flags = listOf(
        showAccounts, showMyAccount, showTransfers, showPeople, showFleet, showReceipts, showPassengers,
        showPayments, showExpenses, showSettlement, showSeatMaps, showTrips, showCash, showTripTransfers,
        showParcels, showAudit,
    )
    // member is null for every session except Member. That sends currentScreen to the two entry
    // screens and turns off the back handler's member case.
    val member = session as? CloudSession.Member
    val account = member?.account
    // The company's data, mirrored from the cloud, and every save of it.
    val company = remember { CompanyRepositories.repository(context) }
    val companyData by company.data.collectAsState()
    // A block kept on this phone, passed into memberNotices alongside the company data.
    val localBlock by company.localBlock.collectAsState()
    val trips = companyData.trips
    val coaches = companyData.coaches
    val passengerRoster = companyData.passengerRoster
    val reservationRoster = companyData.reservationRoster
    val people = companyData.people
    val seatEvents = companyData.seatEvents
    val tripStatusChanges = companyData.tripStatusChanges
    val payments = companyData.payments
    val expenses = companyData.expenses
    val expenseReviews = companyData.expenseReviews
    val parcels = companyData.parcels
    val cashHandovers = companyData.cashHandovers
    val seatClosures = companyData.seatClosures
    val settlementSubmissions = companyData.settlementSubmissions
    val pendingUploads = companyData.pendingUploads
    val notUploaded = companyData.notUploaded
    val pendingSeats = companyData.pendingSeats
    val coachNames = companyData.coachNames
    val supportRecordIds = companyData.supportRecordIds
    // The clock used for every timestamp below: saves, status changes, submissions, receipt
    // uploads and the usage screen's now.
    val appClock = LocalAppClock.current
    // Comprobantes: sellados en el teléfono, subidos a la nube, bajados cuando faltan.
    val receiptStore = remember { KeystoreAttachmentStore(context) }
    // Both objects live as long as the composition, so the sync log and the store are shared by
    // the upload effect, the fetcher, the PC link and the PC request prompt.
    val receiptCloud = remember { ReceiptCloud(receiptStore, ReceiptSyncLog.from(context)) }
    // Kept only in this composition. The receipts screen replaces it through onRelease, and it is
    // not part of the saved snapshot.
    var receiptArchives by remember { mutableStateOf(emptyList<ReceiptArchiveEntry>()) }
    // Saves started from the member area: their refusal and whether one is on its way.
    val cloudSaveError = remember { mutableStateOf<String?>(null) }
    // cloudSaving is raised by launchTripSave before a save launches and lowered when the save
    // returns, whatever its result.
    val cloudSaving = remember { mutableStateOf(false) }
    // An offline sale the cloud refused, waiting to be placed on another seat of its trip.
    val seatRelocation = remember { mutableStateOf<SeatRelocation?>(null) }
    // Opens the dialog listing what did not reach the cloud; the member notice's onNotUploaded
    // sets it.
    val showNotUploaded = remember { mutableStateOf(false) }
    // These are computed on each composition and reused by the restore, every back action and the
    // gates of the two account screens, so all of them agree on what may open now.
    val canOpenAccounts = AccountTripAccess.canOpen(AppScreen.ACCOUNTS, account, trips)
    val canOpenMyAccount = AccountTripAccess.canOpen(AppScreen.MY_ACCOUNT, account, trips)
    // Reads the current flags into a NavigationSnapshot by position: the sixteen flags in flags'
    // order, then the seat map's trip id, then the contextual trip's id, which is null when there
    // is none.
    fun snapshot() = NavigationSnapshot(
        showAccounts.value, showMyAccount.value, showTransfers.value, showPeople.value, showFleet.value,
        showReceipts.value, showPassengers.value, showPayments.value, showExpenses.value, showSettlement.value,
        showSeatMaps.value, showTrips.value, showCash.value, showTripTransfers.value, showParcels.value,
        showAudit.value, selectedSeatMapTripId.value, contextualTrip.value?.id,
    )

    // The open screen and trip outlive a recreation of the activity (rotation, dark mode): the
    // snapshot of the moment is saved in NavigationSnapshot's stored format and set back once here,
    // the account screens only while still allowed; a stale payload leaves the zero state.
    val savedNavigation = rememberSaveable(saver = Saver({ snapshot().encode() }, { it })) { "" }
    // remember without keys runs this block only on the first pass of the composition. The saved
    // navigation is therefore applied once per activity instance, and later recompositions never
    // undo the user's moves.
    remember {
        // permittedFor gets whether the two account screens may open now. A null from it, or from
        // decode, skips the restore and leaves every flag false.
        NavigationSnapshot.decode(savedNavigation)?.permittedFor(canOpenAccounts, canOpenMyAccount)?.let { saved ->
            val values = listOf(
                saved.showAccounts, saved.showMyAccount, saved.showTransfers, saved.showPeople, saved.showFleet,
                saved.showReceipts, saved.showPassengers, saved.showPayments, saved.showExpenses, saved.showSettlement,
                saved.showSeatMaps, saved.showTrips, saved.showCash, saved.showTripTransfers, saved.showParcels,
                saved.showAudit,
            )
            // zip pairs each flag with its saved value by position and stops at the shorter of the
            // two lists.
            flags.zip(values).forEach { (flag, value) -> flag.value = value }
            selectedSeatMapTripId.value = saved.selectedTripId
            // The trip is looked up in the list loaded at this moment. If it is not there yet, the
            // contextual trip stays null.
            contextualTrip.value = trips.find { it.id == saved.contextualTripId }
        }
    }
    // The first match wins. Without a member, the result is activation or role selection.
    // Otherwise the account, company and trip screens are checked in turn. showTrips comes after
    // every trip screen, so a trip screen's flag wins over it. With no flag set, the dashboard
    // shows.
    val currentScreen = when {
        // A WithoutCompany session always lands on ACCOUNT_ACTIVATION. A SignedOut session only
        // lands there after "have a code" sets showRedeem; otherwise it gets ROLE_SELECTION.
        member == null -> if (showRedeem.value || session is CloudSession.WithoutCompany) AppScreen.ACCOUNT_ACTIVATION else AppScreen.ROLE_SELECTION
        showAccounts.value -> AppScreen.ACCOUNTS
        showMyAccount.value -> AppScreen.MY_ACCOUNT
        showTransfers.value -> AppScreen.TRANSFERS
        showPeople.value -> AppScreen.PEOPLE
        showFleet.value -> AppScreen.FLEET
        showReceipts.value -> AppScreen.RECEIPTS
        showPassengers.value -> AppScreen.TRIP_PASSENGERS
        showPayments.value -> AppScreen.TRIP_PAYMENTS
        showExpenses.value -> AppScreen.TRIP_EXPENSES
        showSettlement.value -> AppScreen.TRIP_SETTLEMENT
        showSeatMaps.value -> AppScreen.SEAT_MAPS
        showCash.value -> AppScreen.TRIP_CASH
        showTripTransfers.value -> AppScreen.TRIP_TRANSFERS
        showParcels.value -> AppScreen.TRIP_PARCELS
        showAudit.value -> AppScreen.TRIP_AUDIT
        showTrips.value -> AppScreen.TRIPS
        else -> AppScreen.DASHBOARD
    }
    // Rebuilt on every composition from the present states, so it sees the current screen, back
    // stack and permissions. The back actions for the code screen and My account get the same
    // states.
    val goBack = GoBackAction(
        currentScreen, navigationBackStack, canOpenAccounts, canOpenMyAccount,
        showAccounts, showMyAccount, showTransfers, showPeople, showFleet, showReceipts, showPassengers,
        showPayments, showExpenses, showSettlement, showSeatMaps, showTrips, showCash, showTripTransfers,
        showParcels, showAudit, selectedSeatMapTripId, trips, contextualTrip, requestedTripId,
        requestedTripDestinationName, tripNavigationRequestToken, requestedSeatKey, cloud, entryError,
        showRedeem, codePreview, tripRemovalMessage,
    )

    // Clears the member area's navigation before the cloud sign-out, so the next member starts on
    // the dashboard with an empty back stack. Trip requests, the seat-map trip id and the overlays
    // are left unchanged.
    fun signOut() {
        flags.forEach { it.value = false }
        navigationBackStack.value = emptyList()
        contextualTrip.value = null
        cloud.signOut()
    }

    /** Forward: the screen now showing goes on the back stack, then [destination]'s flag is set. */
    fun navigate(destination: DrawerDestination, trip: Trip? = contextualTrip.value) {
        // The more sheet closes on any choice, including the overlays and sign-out.
        showMore.value = false
        when (destination) {
            // Usage and PC link open over the current screen without touching the flags or the
            // back stack. Changing role is a full sign-out, which also empties the stack.
            DrawerDestination.USAGE -> { showUsage.value = true; return }
            DrawerDestination.PC_LINK -> { showPcLink.value = true; return }
            DrawerDestination.CHANGE_ROLE -> { signOut(); return }
            else -> Unit
        }
        // Taken before the flags are cleared, so it records the screen being left.
        val previous = snapshot()
        flags.forEach { it.value = false }
        when (destination) {
            // Only the dashboard drops the contextual trip. Account-wide screens such as people or
            // fleet keep it, so a later trip destination can default to it through the trip
            // parameter.
            DrawerDestination.DASHBOARD -> contextualTrip.value = null
            DrawerDestination.TRIPS -> {
                // The tab opens the list: no trip requested, and the screen resets.
                showTrips.value = true
                requestedTripId.value = null
                // Raising the token makes this tab tap reach the trips screen as a new request,
                // even when requestedTripId was already null.
                tripNavigationRequestToken.intValue++
            }
            DrawerDestination.ACCOUNTS -> showAccounts.value = true
            DrawerDestination.TRANSFERS -> showTransfers.value = true
            DrawerDestination.PEOPLE -> showPeople.value = true
            DrawerDestination.FLEET -> showFleet.value = true
            DrawerDestination.RECEIPTS -> showReceipts.value = true
            DrawerDestination.MY_ACCOUNT -> showMyAccount.value = true
            // Summary and permissions are parts of the trips screen. The trip's id and the
            // destination's name are handed over as a request, and the token rises so that the
            // same request twice still counts.
            DrawerDestination.TRIP_SUMMARY, DrawerDestination.TRIP_PERMISSIONS -> {
                showTrips.value = true
                requestedTripId.value = trip?.id
                requestedTripDestinationName.value = destination.name
                tripNavigationRequestToken.intValue++
            }
            DrawerDestination.TRIP_SEAT_MAP -> {
                showSeatMaps.value = true
                // With a null trip, the selection becomes null, and the TRIP_ rule below also sets
                // the contextual trip to null. The seat map then finds no trip and composes
                // nothing.
                selectedSeatMapTripId.value = trip?.id
            }
            DrawerDestination.TRIP_PASSENGERS -> showPassengers.value = true
            DrawerDestination.TRIP_PAYMENTS -> showPayments.value = true
            DrawerDestination.TRIP_TRANSFERS -> showTripTransfers.value = true
            DrawerDestination.TRIP_EXPENSES -> showExpenses.value = true
            DrawerDestination.TRIP_PARCELS -> showParcels.value = true
            DrawerDestination.TRIP_CASH -> showCash.value = true
            DrawerDestination.TRIP_AUDIT -> showAudit.value = true
            DrawerDestination.TRIP_SETTLEMENT -> showSettlement.value = true
            // These three returned earlier. They are listed so the when covers every destination.
            DrawerDestination.USAGE, DrawerDestination.PC_LINK, DrawerDestination.CHANGE_ROLE -> Unit
        }
        // Every destination whose name starts with TRIP_ binds the trip, including a null one.
        // TRIP_PAYMENTS does. TRIPS does not, since its name has no underscore after TRIP, so the
        // trips list keeps whatever trip was in context.
        if (destination.name.startsWith("TRIP_")) contextualTrip.value = trip
        // The push receives both the snapshot being left and the one just entered.
        // NavigationBackStack.push decides what the stack keeps from them.
        navigationBackStack.value = NavigationBackStack.push(navigationBackStack.value, previous, snapshot())
    }

    // Appearance.isDark combines the stored choice with the system setting. Every color read
    // below, including Petrol and Navy, comes from this theme.
    RutacashTheme(dark = Appearance.isDark(appearance, isSystemInDarkTheme())) {
        Box(Modifier.fillMaxSize().rutacashBackground(Rutacash.colors)) {
            // Branching on the captured value keeps the smart casts valid for the whole branch,
            // even if the session state changes during composition.
            when (val current = session) {
                CloudSession.Starting -> SessionLoadingScreen()
                is CloudSession.SignedOut, is CloudSession.WithoutCompany ->
                    if (currentScreen == AppScreen.ACCOUNT_ACTIVATION) {
                        // The Google email is shown only for a WithoutCompany session. A SignedOut
                        // session reaches this screen without one.
                        RedeemCodeScreen(
                            googleEmail = (current as? CloudSession.WithoutCompany)?.email,
                            busy = entryBusy.value,
                            errorMessage = entryError.value,
                            preview = codePreview.value,
                            onCheckCode = CheckCodeAction(uiScope, entryBusy, entryError, cloud, codePreview),
                            onEditCode = EditCodeRef(codePreview, entryError),
                            onRedeemGoogle = { code ->
                                runEntryStep(uiScope, entryBusy, entryError, GoogleRedeemAction(cloud, code, context)::invoke)
                            },
                            onRedeemPassword = { code, username, password, repeat ->
                                runEntryStep(
                                    uiScope, entryBusy, entryError,
                                    PasswordRedeemAction(cloud, code, username, password, repeat)::invoke,
                                )
                            },
                            onBack = NavigateBackAfterSignIn(
                                currentScreen, navigationBackStack, canOpenAccounts, canOpenMyAccount,
                                showAccounts, showMyAccount, showTransfers, showPeople, showFleet, showReceipts,
                                showPassengers, showPayments, showExpenses, showSettlement, showSeatMaps, showTrips,
                                showCash, showTripTransfers, showParcels, showAudit, selectedSeatMapTripId, trips,
                                contextualTrip, requestedTripId, requestedTripDestinationName,
                                tripNavigationRequestToken, requestedSeatKey, cloud, entryError, showRedeem,
                                codePreview, tripRemovalMessage,
                            ),
                        )
                    } else {
                        // The sign-in notice comes only from a SignedOut session. onHaveCode
                        // clears any old error and sets showRedeem, which turns currentScreen to
                        // ACCOUNT_ACTIVATION on the next composition.
                        EntryScreen(
                            notice = (current as? CloudSession.SignedOut)?.notice,
                            busy = entryBusy.value,
                            errorMessage = entryError.value,
                            onGoogle = {
                                runEntryStep(uiScope, entryBusy, entryError, GoogleSignInAction(cloud, context)::invoke)
                            },
                            onPassword = { username, password ->
                                runEntryStep(uiScope, entryBusy, entryError, SignInWithPasswordAction(cloud, username, password)::invoke)
                            },
                            onHaveCode = {
                                entryError.value = null
                                showRedeem.value = true
                            },
                        )
                    }
                is CloudSession.Owner -> PlatformPanelScreen(current.email, remember(cloud) { PlatformRepository(cloud) }, onSignOut = ::signOut)
                is CloudSession.Member -> when {
                    // Until the account list arrives, account can be null just because it has not
                    // loaded. The loading screen keeps the not-active screen from flashing first.
                    !current.accountsLoaded -> SessionLoadingScreen()
                    // A missing account, or any status other than ACTIVE, gets the not-active
                    // screen, which only offers sign-out. Its status is null when the account is
                    // missing.
                    account == null || account.status != AccountStatus.ACTIVE ->
                        AccountNotActiveScreen(status = account?.status, onSignOut = ::signOut)
                    else -> {
                        // A code redeemed or a sign-in done: the entry's state is over.
                        showRedeem.value = false
                        // These writes run on every composition of an active member. They clear
                        // what the entry screens left behind, so a later sign-out starts on the
                        // entry screen rather than a half-filled code.
                        codePreview.value = null
                        // The account's role is handed to every screen and rule below as the role
                        // that decides what may be seen or changed.
                        val selectedRole = account.role
                        // Passed to the trip status action as the acting account.
                        val activeAccount = LocalAccountSession.from(account)
                        // The usage brake: while it holds the company may only look.
                        val report = current.lastReport
                        // Either source suspends the company: the session's stoppedByUsage flag,
                        // or a last report that says stopped. With stoppedByUsage false and
                        // report.stopped true, the result is true. A null report counts as not
                        // stopped.
                        val companySuspended = current.stoppedByUsage || report?.stopped == true
                        // For the reason and the end time separately, the last report's value is
                        // used when present, and the usage figures are the fallback.
                        val usageStoppedNotice = CompanyUsage.stoppedNotice(
                            report?.reason ?: current.usage?.stopReason,
                            report?.untilMillis ?: current.usage?.stoppedUntilMillis,
                        )
                        // The badge sums the two inboxes. For example, three payment transfers
                        // pending for this role plus two pending parcel transfers show as 5.
                        val transfersBadge =
                            TransferInbox.pending(selectedRole, trips, passengerRoster, reservationRoster, payments, seatClosures).size +
                                ParcelTransferInbox.pending(parcels, trips).size
                        // Notices are built from the session, the current time, the usage brake,
                        // the local block, the last save refusal and the pending and not-uploaded
                        // counts. Tapping the not-uploaded notice opens its dialog.
                        val notices = memberNotices(
                            current, appClock.now(), companySuspended, usageStoppedNotice, localBlock, cloudSaveError,
                            pendingUploads, notUploaded.size, onNotUploaded = { showNotUploaded.value = true },
                        )
                        // orEmpty turns a missing company name into an empty one. The logo passes
                        // through as it is, null included.
                        val brand = CompanyBrand(name = current.companyName.orEmpty(), logoBase64 = current.logoBase64)
                        // Sube los comprobantes de este teléfono que la nube todavía no tiene.
                        LaunchedEffect(current.companyId, companyData) {
                            // The effect restarts whenever the company id or any company data
                            // changes, cancelling a run still in progress. Each run recomputes the
                            // list, leaves out receipts already in receiptCloud.done for this
                            // company, and uploads the rest one after another under this account.
                            ReceiptSync.toUpload(
                                trips, tripStatusChanges, payments, expenses, parcels, PendingExistsRef(receiptStore),
                                receiptCloud.done(current.companyId), appClock.now(),
                            ).forEach { receiptCloud.upload(current.companyId, current.accountId, it) }
                        }
                        // Keyed on the company id, so a new company gets a new fetcher. The object
                        // keeps the current captured when it was created and always fetches under
                        // that company.
                        val receiptFetcher = remember(current.companyId) {
                            object : ReceiptFetcher {
                                override suspend fun fetch(tripId: String, receiptId: String) =
                                    receiptCloud.fetch(current.companyId, tripId, receiptId)
                            }
                        }
                        // Everything below reads the brand, receipt fetcher, fleet and coach names
                        // from these locals instead of taking them as parameters.
                        CompositionLocalProvider(
                            LocalCompanyBrand provides brand,
                            LocalReceiptFetcher provides receiptFetcher,
                            LocalFleet provides coaches,
                            LocalCoachNames provides coachNames,
                        ) {
                            // MemberShell draws the frame around the chosen screen, which it gets
                            // as its trailing content. It also gets the notices, the transfers
                            // badge, the navigate function, goBack and the more-sheet state.
                            MemberShell(
                                cloud = cloud,
                                member = current,
                                currentScreen = currentScreen,
                                trips = trips,
                                contextualTrip = contextualTrip.value,
                                notices = notices,
                                transfersBadge = transfersBadge,
                                onNavigate = ::navigate,
                                onBack = goBack,
                                showMore = showMore,
                            ) {
                                // A new MoneySave is made on each recomposition of the content. It
                                // wraps the same scope, states, repository and clock, so every
                                // money save shares cloudSaving and cloudSaveError.
                                val save = MoneySave(uiScope, cloudSaving, cloudSaveError, company, appClock)
                                // One call per screen; a screen not in the build yet shows nothing.
                                when (currentScreen) {
                                    // The dashboard's passenger search sets the seat key first and
                                    // then navigates with the found trip. The seat map opens on
                                    // that trip and seat whatever trip was in context.
                                    AppScreen.DASHBOARD -> HomeScreen(
                                        current, account, trips, ::navigate, companyData,
                                        tripOverviewAction(
                                            passengerRoster, reservationRoster, selectedRole, account, payments,
                                            seatClosures, cashHandovers, coaches, expenses, expenseReviews, parcels,
                                        ),
                                        onOpenPassenger = { found ->
                                            requestedSeatKey.value = found.key.seatKey
                                            navigate(DrawerDestination.TRIP_SEAT_MAP, found.trip)
                                        },
                                    )
                                    // The gate uses the value computed at the top. When it is
                                    // false, the frame shows no screen at all.
                                    AppScreen.ACCOUNTS -> if (canOpenAccounts) {
                                        AccountsScreen(account, current.accounts, CloudAccountCommands(cloud, current.companyId), goBack)
                                    }
                                    AppScreen.MY_ACCOUNT -> if (canOpenMyAccount) {
                                        // The appearance change updates the state first, which
                                        // recomposes the theme at once, and then persists the
                                        // choice through the store.
                                        MyAccountScreen(
                                            account = account,
                                            onChangePassword = ChangeOwnPasswordAction(cloud, account)::invoke,
                                            onBack = NavigateBackAfterPasswordChange(
                                                currentScreen, navigationBackStack, canOpenAccounts, canOpenMyAccount,
                                                showAccounts, showMyAccount, showTransfers, showPeople, showFleet,
                                                showReceipts, showPassengers, showPayments, showExpenses, showSettlement,
                                                showSeatMaps, showTrips, showCash, showTripTransfers, showParcels, showAudit,
                                                selectedSeatMapTripId, trips, contextualTrip, requestedTripId,
                                                requestedTripDestinationName, tripNavigationRequestToken, requestedSeatKey,
                                                cloud, entryError, showRedeem, codePreview, tripRemovalMessage,
                                            ),
                                            onSignOut = ::signOut,
                                            appearance = appearance,
                                            onAppearanceChange = {
                                                appearance = it
                                                appearanceStore.write(it)
                                            },
                                            onPcLink = { showPcLink.value = true },
                                        )
                                    }
                                    // The company-wide inbox over every trip. The trip-scoped
                                    // inbox below passes a single trip instead.
                                    AppScreen.TRANSFERS -> if (AccountTripAccess.canOpen(AppScreen.TRANSFERS, account, trips)) {
                                        TransferInboxOf(
                                            save, trips, selectedRole,
                                            current, passengerRoster, reservationRoster, payments, seatClosures, parcels,
                                            receiptStore, goBack,
                                        )
                                    }
                                    AppScreen.PEOPLE -> if (AccountTripAccess.canOpen(AppScreen.PEOPLE, account, trips)) {
                                        // The register screen receives the whole rosters across
                                        // all trips. Its edits come back as the new people plus
                                        // the sales and reservations they change.
                                        PeopleScreen(
                                            role = selectedRole,
                                            people = people,
                                            trips = trips,
                                            passengerRoster = passengerRoster,
                                            reservationRoster = reservationRoster,
                                            payments = payments,
                                            closures = seatClosures,
                                            onPeopleChange = { updated, sales, reservations ->
                                                launchTripSave(uiScope, cloudSaving, cloudSaveError) {
                                                    // One save carries the people before and after the
                                                    // edit, together with the per-trip seat writes for
                                                    // every trip whose seats changed.
                                                    savePeopleChanges(
                                                        company, people, updated,
                                                        peopleSeatWrites(trips, passengerRoster, reservationRoster, sales, reservations),
                                                    )
                                                }
                                            },
                                            onBack = goBack,
                                        )
                                    }
                                    AppScreen.FLEET -> if (AccountTripAccess.canOpen(AppScreen.FLEET, account, trips)) {
                                        // Coach edits are saved as the writes between the coach
                                        // list composed now and the updated one.
                                        FleetScreen(
                                            role = selectedRole,
                                            coaches = coaches,
                                            trips = trips,
                                            onCoachesChange = { updated ->
                                                launchTripSave(uiScope, cloudSaving, cloudSaveError) {
                                                    saveCoachChanges(company, coaches, updated)
                                                }
                                            },
                                            onBack = goBack,
                                        )
                                    }
                                    AppScreen.RECEIPTS -> if (AccountTripAccess.canOpen(AppScreen.RECEIPTS, account, trips)) {
                                        // The account names map turns account ids into full names
                                        // for display. The same map is built again for each screen
                                        // that needs it.
                                        ReceiptsScreen(
                                            trips = trips,
                                            role = selectedRole,
                                            actorAccountId = current.accountId,
                                            statusChanges = tripStatusChanges,
                                            payments = payments,
                                            expenses = expenses,
                                            parcels = parcels,
                                            archives = receiptArchives,
                                            store = receiptStore,
                                            accountNames = current.accounts.associate { it.id to it.fullName },
                                            onRelease = { receiptArchives = it },
                                            onBack = goBack,
                                        )
                                    }
                                    AppScreen.TRIPS -> if (AccountTripAccess.canOpen(AppScreen.TRIPS, account, trips)) {
                                        // The trips list gets the same tripOverviewAction as the
                                        // dashboard, so overviews are computed from the same lists
                                        // on both.
                                        TripsScreen(
                                            trips = trips,
                                            role = selectedRole,
                                            account = account,
                                            accounts = current.accounts,
                                            coaches = coaches,
                                            passengerRoster = passengerRoster,
                                            reservationRoster = reservationRoster,
                                            payments = payments,
                                            seatClosures = seatClosures,
                                            tripOverview = tripOverviewAction(
                                                passengerRoster, reservationRoster, selectedRole, account, payments,
                                                seatClosures, cashHandovers, coaches, expenses, expenseReviews, parcels,
                                            ),
                                            onTripsChange = { updated ->
                                                launchTripSave(uiScope, cloudSaving, cloudSaveError) {
                                                    // TripChanges.between turns the list composed now
                                                    // and the updated one into trip writes for a single
                                                    // save.
                                                    company.saveTrips(TripChanges.between(trips, updated))
                                                }
                                            },
                                            onTripStatusChange = tripStatusAction(
                                                trips, parcels, cashHandovers, activeAccount, passengerRoster, reservationRoster,
                                                payments, seatClosures, tripStatusChanges, appClock, selectedRole, company,
                                                cloudSaveError, companySuspended, usageStoppedNotice, uiScope, cloudSaving,
                                            ),
                                            onTripRemoved = { tripId ->
                                                val attached = TripAttachedRecords(expenses, parcels, cashHandovers, tripStatusChanges)
                                                applyTripRemoval(
                                                    uiScope, cloudSaving, cloudSaveError, tripRemovalMessage, company, trips, tripId,
                                                    TripArchiving.remove(
                                                        trips, tripId, selectedRole, passengerRoster, reservationRoster, payments,
                                                        seatClosures, attached,
                                                    ),
                                                )
                                            },
                                            onTripRestored = { tripId ->
                                                applyTripRemoval(
                                                    uiScope, cloudSaving, cloudSaveError, tripRemovalMessage, company, trips, tripId,
                                                    TripArchiving.restore(trips, tripId, selectedRole),
                                                )
                                            },
                                            onArchivedTripConsulted = { tripId, destination ->
                                                navigate(destination, trips.firstOrNull { it.id == tripId })
                                            },
                                            // Leaving the trips screen for one of the trip's screens keeps the trip.
                                            onContextTripChanged = { trip -> if (showTrips.value) contextualTrip.value = trip },
                                            tripRemovalMessage = tripRemovalMessage.value,
                                            onTripRemovalMessageShown = { tripRemovalMessage.value = null },
                                            requestedTripId = requestedTripId.value,
                                            requestedTripDestinationName = requestedTripDestinationName.value,
                                            resetRequestToken = tripNavigationRequestToken.intValue,
                                        )
                                    }
                                    AppScreen.SEAT_MAPS -> {
                                        // The selected seat-map trip wins over the contextual one.
                                        // If the resolved id is not in the current trips, or the
                                        // account may not open the seat map, nothing is composed.
                                        val trip = trips.firstOrNull { it.id == (selectedSeatMapTripId.value ?: contextualTrip.value?.id) }
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.SEAT_MAPS, account, trips)) {
                                            // The rosters are reduced to this trip's seats.
                                            // SeatMapSaves and the seat map then work with the
                                            // plain seat keys of one trip.
                                            val sales = TripScopedRoster.forTrip(passengerRoster, trip.id)
                                            val reservations = TripScopedRoster.forTrip(reservationRoster, trip.id)
                                            // Built again on each composition from the current
                                            // lists, so every save compares against the data
                                            // composed now.
                                            val saves = SeatMapSaves(
                                                company, trip, selectedRole, account.id, sales, reservations, payments, seatClosures,
                                                appClock, uiScope, cloudSaving, cloudSaveError, people,
                                            )
                                            // Inside this provider, whether a receipt is optional
                                            // depends on the role.
                                            CompositionLocalProvider(LocalReceiptOptional provides ReceiptRequirement.optionalFor(selectedRole)) {
                                                SeatMapsScreen(
                                                    trip = trip,
                                                    coaches = coaches,
                                                    role = selectedRole,
                                                    actorAccountId = account.id,
                                                    passengerRoster = sales,
                                                    reservationRoster = reservations,
                                                    payments = payments,
                                                    seatClosures = seatClosures,
                                                    people = people,
                                                    onSeatsChange = saves::seats,
                                                    onSeatMove = saves::move,
                                                    onPaymentsChange = saves::payments,
                                                    onLookUpPerson = { id -> uiScope.launch { lookUpPersonOf(company, id) } },
                                                    onBack = goBack,
                                                    requestedSeatKey = requestedSeatKey.value,
                                                    pendingSeatKeys = pendingSeats.filter { it.tripId == trip.id }.mapTo(mutableSetOf()) { it.seatKey },
                                                    relocating = seatRelocation.value?.takeIf { it.tripId == trip.id },
                                                    onCancelRelocation = { seatRelocation.value = null },
                                                    onRelocationPlaced = { placed ->
                                                        seatRelocation.value = null
                                                        notUploaded.firstOrNull { it.id == placed.notUploadedId }?.let { item ->
                                                            launchTripSave(uiScope, cloudSaving, cloudSaveError) { company.resolveNotUploaded(item) }
                                                        }
                                                    },
                                                    attachments = receiptStore,
                                                )
                                            }
                                        }
                                    }
                                    AppScreen.TRIP_PASSENGERS -> {
                                        // The trip is looked up by the contextual trip's id, so a
                                        // trip the cloud removed makes this screen compose
                                        // nothing.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_PASSENGERS, account, trips)) {
                                            // One access value for this trip, role and account
                                            // decides three things: whether amounts show, whether
                                            // payments may be collected, and whether a tap may
                                            // open the seat map.
                                            val access = TripSeatMapAccess.forTrip(trip, selectedRole, account.id)
                                            TripPassengersScreen(
                                                trip = trip,
                                                access = access,
                                                passengerRoster = passengerRoster,
                                                reservationRoster = reservationRoster,
                                                summaries = TripLedgerView.summaries(
                                                    trip.id, passengerRoster, reservationRoster, payments, seatClosures, seatEvents,
                                                ),
                                                onBack = goBack,
                                                includeAmounts = access.canCollectPayments,
                                                onOpenSeat = { seatKey ->
                                                    if (access.canOpen) {
                                                        // Only when the access allows opening. Otherwise a
                                                        // tap on a seat does nothing. The seat key is set
                                                        // before navigate, so the seat map opens on it.
                                                        requestedSeatKey.value = seatKey
                                                        navigate(DrawerDestination.TRIP_SEAT_MAP, trip)
                                                    }
                                                },
                                            )
                                        }
                                    }
                                    AppScreen.TRIP_PAYMENTS -> {
                                        // The contextual trip is looked up again in the current
                                        // trips, so the ledger follows cloud edits to the trip.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        // This ledger is gated by TripPaymentsAccess for this
                                        // trip, role and account, not by AccountTripAccess like
                                        // the other trip screens.
                                        if (trip != null && TripPaymentsAccess.canOpenLedger(trip, selectedRole, account.id)) {
                                            // A payment change runs against the payments composed
                                            // now, and save.apply saves it only when the rule
                                            // returns no denial. The denial, or null, goes back to
                                            // the screen.
                                            TripPaymentsScreen(
                                                trip = trip,
                                                role = selectedRole,
                                                actorAccountId = account.id,
                                                passengerRoster = passengerRoster,
                                                reservationRoster = reservationRoster,
                                                payments = payments,
                                                closures = seatClosures,
                                                seatEvents = seatEvents,
                                                accountNames = current.accounts.associate { it.id to it.fullName },
                                                attachments = receiptStore,
                                                onPaymentsChange = { change ->
                                                    change(payments).let { save.apply(payments, it.payments, it.denial, MoneyChanges::payments) }
                                                },
                                                onSaleCancelled = SeatMapSaves(
                                                    company, trip, selectedRole, account.id, TripScopedRoster.forTrip(passengerRoster, trip.id),
                                                    TripScopedRoster.forTrip(reservationRoster, trip.id), payments, seatClosures,
                                                    appClock, uiScope, cloudSaving, cloudSaveError, people,
                                                )::cancelled,
                                                onBack = goBack,
                                            )
                                        }
                                    }
                                    AppScreen.TRIP_EXPENSES -> {
                                        // Like the other trip screens, this one composes nothing
                                        // when the contextual trip is missing from the current
                                        // list.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        // Opening the screen and registering expenses are separate
                                        // checks. An account may see the expenses without the
                                        // REGISTER_EXPENSES capability.
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_EXPENSES, account, trips)) {
                                            // The review command gets both the reviews and the
                                            // expenses. Its result is saved only when it carries
                                            // no denial.
                                            TripExpensesScreen(
                                                trip = trip,
                                                role = selectedRole,
                                                canRegisterExpenses = AccountTripAccess.hasCapability(trip, account, TripCapability.REGISTER_EXPENSES),
                                                expenses = expenses,
                                                actorAccountId = current.accountId,
                                                accountNames = current.accounts.associate { it.id to it.fullName },
                                                attachments = receiptStore,
                                                onExpensesChange = { command ->
                                                    command(expenses).let { save.apply(expenses, it.expenses, it.denial, MoneyChanges::expenses) }
                                                },
                                                onBack = goBack,
                                                reviews = expenseReviews,
                                                onReviewsChange = { command ->
                                                    command(expenseReviews, expenses).let { save.apply(expenseReviews, it.reviews, it.denial, MoneyChanges::reviews) }
                                                },
                                                now = AppClockNowFunction(appClock),
                                            )
                                        }
                                    }
                                    AppScreen.TRIP_SETTLEMENT -> {
                                        // Like the other trip screens, this one composes nothing
                                        // when the contextual trip is missing from the current
                                        // list.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_SETTLEMENT, account, trips)) {
                                            // Computed once and used twice: it tells the screen
                                            // whether to offer a submission, and
                                            // SettlementSubmissions.submit checks it again.
                                            val canSubmit = AccountTripAccess.hasCapability(trip, account, TripCapability.SUBMIT_SETTLEMENT)
                                            // onSubmit returns null when the submission applied
                                            // and its save launched. On a denial it returns the
                                            // reason and saves nothing.
                                            TripSettlementScreen(
                                                trip = trip,
                                                role = selectedRole,
                                                passengerRoster = passengerRoster,
                                                reservationRoster = reservationRoster,
                                                payments = payments,
                                                closures = seatClosures,
                                                expenses = expenses,
                                                parcels = parcels,
                                                cashHandovers = cashHandovers,
                                                actorAccountId = account.id,
                                                accountNames = current.accounts.associate { it.id to it.fullName },
                                                accountRoles = current.accounts.associate { it.id to it.role },
                                                onBack = goBack,
                                                expenseReviews = expenseReviews,
                                                submissions = settlementSubmissions,
                                                canSubmit = canSubmit,
                                                onSubmit = { amount, note ->
                                                    when (val result = SettlementSubmissions.submit(
                                                        settlementSubmissions, trip, selectedRole, account.id, canSubmit, amount, note, appClock.now(),
                                                    )) {
                                                        is SettlementSubmissionResult.Applied ->
                                                            save.apply(settlementSubmissions, result.submissions, null, MoneyChanges::submissions)
                                                        is SettlementSubmissionResult.Denied -> result.reason
                                                    }
                                                },
                                                seatEvents = seatEvents,
                                                cashRecipients = CashRecipients.forTrip(trip, current.accounts, account.id),
                                                canManageCash = AccountTripAccess.hasCapability(trip, account, TripCapability.MANAGE_CASH),
                                                onCashChange = { change ->
                                                    change(cashHandovers).let { save.apply(cashHandovers, it.handovers, it.denial, MoneyChanges::cash) }
                                                },
                                                attachments = receiptStore,
                                            )
                                        }
                                    }
                                    AppScreen.TRIP_CASH -> {
                                        // Like the other trip screens, this one composes nothing
                                        // when the contextual trip is missing from the current
                                        // list.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        // Managing cash needs the trip's MANAGE_CASH capability.
                                        // Only opening the screen is gated here.
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_CASH, account, trips)) {
                                            // Cash recipients come from this trip, the company's
                                            // accounts and the acting account.
                                            TripCashScreen(
                                                trip = trip,
                                                role = selectedRole,
                                                actorAccountId = account.id,
                                                passengerRoster = passengerRoster,
                                                reservationRoster = reservationRoster,
                                                payments = payments,
                                                closures = seatClosures,
                                                expenses = expenses,
                                                parcels = parcels,
                                                expenseReviews = expenseReviews,
                                                cashHandovers = cashHandovers,
                                                accountNames = current.accounts.associate { it.id to it.fullName },
                                                cashRecipients = CashRecipients.forTrip(trip, current.accounts, account.id),
                                                canManageCash = AccountTripAccess.hasCapability(trip, account, TripCapability.MANAGE_CASH),
                                                onCashChange = { change ->
                                                    change(cashHandovers).let { save.apply(cashHandovers, it.handovers, it.denial, MoneyChanges::cash) }
                                                },
                                                onBack = goBack,
                                            )
                                        }
                                    }
                                    AppScreen.TRIP_TRANSFERS -> {
                                        // Like the other trip screens, this one composes nothing
                                        // when the contextual trip is missing from the current
                                        // list.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_TRANSFERS, account, trips)) {
                                            // The same inbox as the company-wide one, limited to a
                                            // single-element trip list. The rosters, payments and
                                            // parcels are passed whole.
                                            TransferInboxOf(
                                                save, listOf(trip), selectedRole,
                                                current, passengerRoster, reservationRoster, payments, seatClosures, parcels,
                                                receiptStore, goBack,
                                            )
                                        }
                                    }
                                    AppScreen.TRIP_PARCELS -> {
                                        // Like the other trip screens, this one composes nothing
                                        // when the contextual trip is missing from the current
                                        // list.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_PARCELS, account, trips)) {
                                            // Inside this provider, whether a receipt is optional
                                            // depends on the role.
                                            CompositionLocalProvider(LocalReceiptOptional provides ReceiptRequirement.optionalFor(selectedRole)) {
                                                // Registering parcels is gated by the trip's
                                                // COLLECT_PAYMENTS capability. When a parcel command
                                                // returns null, nothing is saved and the callback
                                                // returns null.
                                                TripParcelsScreen(
                                                    trip = trip,
                                                    role = selectedRole,
                                                    canRegisterParcels = AccountTripAccess.hasCapability(trip, account, TripCapability.COLLECT_PAYMENTS),
                                                    parcels = parcels,
                                                    onboardPassengers = TripScopedRoster.entriesFor(passengerRoster, reservationRoster, trip.id),
                                                    actorAccountId = current.accountId,
                                                    accountNames = current.accounts.associate { it.id to it.fullName },
                                                    attachments = receiptStore,
                                                    onParcelsChange = { command ->
                                                        command(parcels)?.let { save.apply(parcels, it.parcels, it.denial, MoneyChanges::parcels) }
                                                    },
                                                    onBack = goBack,
                                                    now = AppClockNowFunction(appClock),
                                                )
                                            }
                                        }
                                    }
                                    AppScreen.TRIP_AUDIT -> {
                                        // Like the other trip screens, this one composes nothing
                                        // when the contextual trip is missing from the current
                                        // list.
                                        val trip = trips.firstOrNull { it.id == contextualTrip.value?.id }
                                        if (trip != null && AccountTripAccess.canOpen(AppScreen.TRIP_AUDIT, account, trips)) {
                                            // The audit gets every money and seat list plus the
                                            // support record ids. It only reads them and has no
                                            // save callback.
                                            TripAuditScreen(
                                                trip = trip,
                                                role = selectedRole,
                                                payments = payments,
                                                expenses = expenses,
                                                parcels = parcels,
                                                cashHandovers = cashHandovers,
                                                statusChanges = tripStatusChanges,
                                                closures = seatClosures,
                                                accountNames = current.accounts.associate { it.id to it.fullName },
                                                onBack = goBack,
                                                seatEvents = seatEvents,
                                                expenseReviews = expenseReviews,
                                                passengerRoster = passengerRoster,
                                                reservationRoster = reservationRoster,
                                                supportIds = supportRecordIds,
                                            )
                                        }
                                    }
                                    // A member's currentScreen is never one of these two, so this
                                    // branch only keeps the when complete.
                                    AppScreen.ROLE_SELECTION, AppScreen.ACCOUNT_ACTIVATION -> Unit
                                }
                            }
                        }
                        // Shown over whatever screen is open. Resolving requires a structural
                        // editor role, while relocating only needs the trip to exist and the item
                        // to yield a relocation.
                        if (showNotUploaded.value) {
                            NotUploadedDialog(
                                items = notUploaded,
                                trips = trips,
                                accountNames = current.accounts.associate { it.id to it.fullName },
                                canResolve = TripAccessPolicy.isStructuralEditor(selectedRole),
                                onResolve = { item ->
                                    uiScope.launch {
                                        // This resolves through the repository directly, not
                                        // through launchTripSave, so cloudSaving is not raised. A
                                        // refusal still lands in cloudSaveError, and a success
                                        // clears it.
                                        val result = company.resolveNotUploaded(item)
                                        cloudSaveError.value = (result as? CloudResult.Denied)?.let { CloudMessages.text(it.denial) }
                                    }
                                },
                                onRelocate = { item ->
                                    showNotUploaded.value = false
                                    seatRelocation.value = OfflineSales.relocationOf(item)
                                    navigate(DrawerDestination.TRIP_SEAT_MAP, trips.firstOrNull { it.id == item.tripId })
                                },
                                canRelocate = { item ->
                                    trips.any { it.id == item.tripId } && OfflineSales.relocationOf(item) != null
                                },
                                onDismiss = { showNotUploaded.value = false },
                            )
                        }
                        if (showUsage.value) {
                            // The clock is read at composition, and the screen gets that instant
                            // as nowMillis.
                            val now = LocalAppClock.current.now()
                            val usage = current.usage
                            // The stopped notice is built only when the usage figures say stopped.
                            // With no figures, it is null.
                            CompanyUsageScreen(
                                limits = current.limits,
                                numbers = usage,
                                stoppedNotice = usage?.takeIf { it.stopped }
                                    ?.let { CompanyUsage.stoppedNotice(it.stopReason, it.stoppedUntilMillis) },
                                nowMillis = now,
                                onClose = { showUsage.value = false },
                            )
                        }
                        // The PC link; while it is closed, what a PC asks this phone for pops up.
                        if (showPcLink.value) {
                            // While the PC link is open, it handles the PC's requests itself with
                            // the same store and receipt cloud. It calls the cloud through
                            // cloud::call.
                            PcLinkScreen(
                                companyId = current.companyId,
                                accountId = current.accountId,
                                accountName = account.fullName,
                                attachments = receiptStore,
                                receiptCloud = receiptCloud,
                                callFunction = cloud::call,
                                onClose = { showPcLink.value = false },
                            )
                        } else {
                            // With the link closed, this prompt shows what a PC asks of this phone
                            // for this company and account.
                            PcRequestPrompt(current.companyId, current.accountId, receiptStore, receiptCloud)
                        }
                    }
                }
            }
        }
    }
    // && binds before ||, so back is handled for a member on any screen but the dashboard, and on
    // the activation screen whatever the session. Elsewhere the system back goes to the platform.
    BackHandler(enabled = member != null && currentScreen != AppScreen.DASHBOARD || currentScreen == AppScreen.ACCOUNT_ACTIVATION) {
        goBack()
    }
}

/** Runs one save of the trips screen; the cloud's refusal lands in [cloudSaveError]. */
private fun launchTripSave(
    uiScope: CoroutineScope,
    cloudSaving: MutableState<Boolean>,
    cloudSaveError: MutableState<String?>,
    save: suspend () -> CloudResult<Unit>,
) {
    // Raised before the launch, so the flag is already up in the next frame.
    cloudSaving.value = true
    uiScope.launch {
        // Every save overwrites the last refusal: a Denied result sets its message, and any other
        // result sets null. The flag drops after the save returns, whatever the outcome.
        cloudSaveError.value = (save() as? CloudResult.Denied)?.let { CloudMessages.text(it.denial) }
        cloudSaving.value = false
    }
}

/**
 * Saves what [TripArchiving] decided for [tripId]: an empty trip is deleted, an archived or
 * restored one saved with its flag; a refusal is told through [tripRemovalMessage].
 */
private fun applyTripRemoval(
    uiScope: CoroutineScope,
    cloudSaving: MutableState<Boolean>,
    cloudSaveError: MutableState<String?>,
    tripRemovalMessage: MutableState<String?>,
    company: CompanyRepository,
    trips: List<Trip>,
    tripId: String,
    removal: TripRemoval,
) {
    // A Denied result only sets the message and saves nothing. Deleted and Archived each launch
    // one save; Archived passes the removal on to saveTripChangesOf along with the trips composed
    // now.
    when (removal) {
        is TripRemoval.Denied -> tripRemovalMessage.value = TripRemovalMessages.text(removal.reason)
        is TripRemoval.Deleted -> launchTripSave(uiScope, cloudSaving, cloudSaveError) { deleteTripOf(company, tripId) }
        is TripRemoval.Archived -> launchTripSave(uiScope, cloudSaving, cloudSaveError) { saveTripChangesOf(company, trips, removal) }
    }
}

/**
 * The saves of the seat map of [trip]: seats with their events (and a release's closure), a move
 * with the payments it carries, and collections; also a sale cancelled from the trip's payments.
 * Refusals land in [cloudSaveError].
 */
private class SeatMapSaves(
    private val company: CompanyRepository,
    private val trip: Trip,
    private val role: UserRole,
    private val actorAccountId: String,
    private val sales: Map<SeatAssignmentKey, Passenger>,
    private val reservations: Map<SeatAssignmentKey, Passenger>,
    private val payments: List<PaymentRecord>,
    private val seatClosures: List<SeatAssignmentClosure>,
    private val appClock: AppClock,
    private val uiScope: CoroutineScope,
    private val cloudSaving: MutableState<Boolean>,
    private val cloudSaveError: MutableState<String?>,
    private val people: List<Person>,
) {
    /**
     * A sale's passengers get their register entry (ficha), created or updated from the sale, in the
     * same save. [after] are the payments the change leaves (a cancelled sale's voids).
     */
    fun seats(change: SeatsChange, after: List<PaymentRecord> = payments) {
        // Only entries that are new or differ from the current sales are linked to the register.
        // If seat A1 is unchanged and B2 is new, only B2 is passed to link.
        val linked = PassengerPersonLink.link(people, change.passengerRoster.filter { (key, passenger) -> sales[key] != passenger })
        // Map + lets the right side win. Each linked entry replaces the same key's passenger in
        // the new roster before the seat writes are computed against the current sales and
        // reservations.
        val writes = SeatChanges.between(sales, reservations, change.passengerRoster + linked.roster, change.reservationRoster)
        // The payment writes run from the current payments to after. A release's closure adds one
        // more closure write, appended to the current closures.
        val money = MoneyChanges.payments(payments, after) +
            change.closure?.let { MoneyChanges.closures(seatClosures, seatClosures + it) }.orEmpty()
        launchTripSave(uiScope, cloudSaving, cloudSaveError) {
            // Seats, money and person changes travel in one SaveSeatsAction through
            // launchTripSave, so a refusal lands in cloudSaveError.
            SaveSeatsAction(company, trip, writes, change, money, appClock, PersonChanges.between(people, linked.people))()
        }
    }

    /** A cancelled sale ([after], its closure last of [closures]) frees its seat as the seat map's release does. */
    fun cancelled(after: List<PaymentRecord>, closures: List<SeatAssignmentClosure>) {
        // Takes the cancellation's closure as the last of closures. An empty list throws
        // NoSuchElementException.
        val closure = closures.last()
        // The seat holder is the sale, if there is one, and otherwise the reservation. getValue
        // throws if the seat is in neither map.
        val holder = sales[closure.seatKey] ?: reservations.getValue(closure.seatKey)
        // The release is a reservation exactly when the seat is not among the sales. It is stamped
        // with the closure's time and reason, and the voided payments in after go with it.
        seats(
            SeatsChange.release(
                trip.id, closure.seatKey, holder, closure.seatKey !in sales, sales, reservations, closure.reason, closure,
                actorAccountId, closure.atMillis,
            ),
            after,
        )
    }

    /**
     * Moves one sale or reservation between seats. A denial reaches done at once with its message.
     * A move that went through saves in a coroutine and then calls done with the cloud's refusal
     * message, or null.
     */
    fun move(from: SeatAssignmentKey, to: SeatAssignmentKey, done: (String?) -> Unit) {
        // Whether passengers may be edited is decided for this trip, role and account, and
        // SeatMove.move applies it.
        val canEdit = TripSeatMapAccess.forTrip(trip, role, actorAccountId).canEditPassengers
        when (val moved = SeatMove.move(trip.id, from, to, sales, reservations, payments, seatClosures, canEdit, actorAccountId, appClock.now())) {
            is SeatMoveResult.Denied -> done(SeatMoveMessages.text(moved.reason))
            is SeatMoveResult.Moved -> {
                // The occupancy follows where the seat was taken from: the sales if from was
                // there, else the reservations.
                val occupancy = if (from in sales) SeatOccupancy.SALE else SeatOccupancy.RESERVATION
                // before is read from the maps ahead of the move, and after from the moved maps at
                // the new seat. getValue throws if a seat is in neither.
                val before = SeatOccupant(occupancy, sales[from] ?: reservations.getValue(from))
                val after = SeatOccupant(occupancy, moved.sales[to] ?: moved.reservations.getValue(to))
                // The moved payments and the closures are written together with the seat move.
                val money = MoneyChanges.movedPayments(payments, moved.payments) + MoneyChanges.closures(seatClosures, moved.closures)
                // This save bypasses launchTripSave. cloudSaving is not raised, and the refusal
                // goes to done instead of cloudSaveError.
                uiScope.launch {
                    val result = MoveSeatAction(company, trip, from, to, before, after, moved, money)()
                    done((result as? CloudResult.Denied)?.let { CloudMessages.text(it.denial) })
                }
            }
        }
    }

    /**
     * The update runs against the payments composed now. The save launches only when the outcome
     * says applied, and the denial is returned either way.
     */
    fun payments(update: (List<PaymentRecord>) -> PaymentsOutcome): PaymentsDenial? {
        val outcome = update(payments)
        if (outcome.applied) {
            launchTripSave(uiScope, cloudSaving, cloudSaveError) {
                company.saveMoney(MoneyChanges.payments(payments, outcome.payments), appClock.now())
            }
        }
        return outcome.denial
    }
}

/**
 * Saves a change of the company's money lists (payments, closures, cash, expenses and reviews, parcels, settlements):
 * the writes between the list before and after, stamped with the app's clock.
 */
private class MoneySave(
    private val uiScope: CoroutineScope,
    private val cloudSaving: MutableState<Boolean>,
    private val cloudSaveError: MutableState<String?>,
    private val company: CompanyRepository,
    private val appClock: AppClock,
) {
    /** Saves [after] unless the rule refused it; returns that refusal. */
    fun <T, D> apply(before: List<T>, after: List<T>, denial: D?, writes: (List<T>, List<T>) -> List<MoneyWrite>): D? {
        // A null denial means the rule accepted the change. The writes between before and after
        // are then saved, and the method still returns null.
        if (denial == null) save(writes(before, after))
        return denial
    }

    /**
     * The writes are stamped with the clock's time when the coroutine runs, not when the writes
     * were computed.
     */
    fun save(writes: List<MoneyWrite>) =
        launchTripSave(uiScope, cloudSaving, cloudSaveError) { company.saveMoney(writes, appClock.now()) }
}

/** The transfers inbox over [trips]: payments and parcels paid by transfer, verified or rejected. */
@Composable
private fun TransferInboxOf(
    save: MoneySave,
    trips: List<Trip>,
    role: UserRole,
    member: CloudSession.Member,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    parcels: List<TripParcel>,
    attachments: AttachmentStore,
    onBack: () -> Unit,
) {
    // Both payment and parcel changes run against the lists passed in and go through save.apply.
    // The rule's denial is returned to the screen and stops the save.
    TransferInboxScreen(
        role = role,
        actorAccountId = member.accountId,
        trips = trips,
        passengerRoster = passengerRoster,
        reservationRoster = reservationRoster,
        payments = payments,
        closures = seatClosures,
        accountNames = member.accounts.associate { it.id to it.fullName },
        attachments = attachments,
        onPaymentsChange = { change -> change(payments).let { save.apply(payments, it.payments, it.denial, MoneyChanges::payments) } },
        onBack = onBack,
        parcels = parcels,
        onParcelsChange = { change -> change(parcels).let { save.apply(parcels, it.parcels, it.denial, MoneyChanges::parcels) } },
    )
}

/**
 * The seat writes that carry the register's edit to the trips' seats: per trip, the seats whose
 * passenger changed between the rosters before and after.
 */
private fun peopleSeatWrites(
    trips: List<Trip>,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    sales: Map<TripSeatAssignmentKey, Passenger>,
    reservations: Map<TripSeatAssignmentKey, Passenger>,
): Map<String, List<SeatWrite>> = trips.associate { trip ->
    trip.id to SeatChanges.between(
        TripScopedRoster.forTrip(passengerRoster, trip.id), TripScopedRoster.forTrip(reservationRoster, trip.id),
        TripScopedRoster.forTrip(sales, trip.id), TripScopedRoster.forTrip(reservations, trip.id),
    )
}.filterValues { it.isNotEmpty() }
