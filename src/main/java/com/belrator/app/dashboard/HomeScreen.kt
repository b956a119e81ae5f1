/*
 * Builds Inicio from CompanyData on each composition, then emits a LazyColumn whose sections
 * follow a fixed order: welcome, editor cards, pendings, trips ahead, own cash. Trips visible to
 * the account are narrowed to the active ones for today; settlements are computed once per active
 * trip and shared by the trip rows and the cash rows. The pendings, the welcome panel and the
 * editor cards work on the full trip list instead. Taps go to onNavigate with a destination and,
 * where there is one, a trip.
 */
package com.belrator.app.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountAuthorization
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountTripAccess
import com.belrator.app.cash.CashLedger
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CompanyData
import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReviews
import com.belrator.app.fleet.LocalFleet
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SectionLabel
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.payments.TransferInbox
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.payments.TripSettlements
import com.belrator.app.payments.remainingOf
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.LocalCoachNames
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripOverview
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import java.time.Instant
import java.time.ZoneId
import java.util.TimeZone

/**
 * Inicio: the welcome panel until the account has seen it; for an editor, the passenger search
 * with the summary, the seller ranking, the last six months and the pendings; the trips still
 * ahead that the account may see (each opening its summary); and, for an account that hands its
 * cash over, its own cash per trip.
 */
@Composable
fun HomeScreen(
    member: CloudSession.Member,
    account: AccountRecord,
    trips: List<Trip>,
    onNavigate: (DrawerDestination, Trip?) -> Unit,
    data: CompanyData,
    overview: (Trip) -> TripOverview,
    onOpenPassenger: (PassengerSearchResult) -> Unit,
) {
    val colors = Rutacash.colors
    val memory = WelcomeMemory.from(LocalContext.current)
    // Keyed on the account id, so switching accounts reads that account's stored flag again.
    var welcomeSeen by remember(account.id) { mutableStateOf(memory.seen(account.id)) }
    val now = LocalAppClock.current.now()
    // Today is taken in the device's default zone and decides which trips are active and their
    // when-labels.
    val today = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate()
    val canManageAccounts = AccountAuthorization.canOpenAccountManagement(account)
    val active = HomeTrips.active(AccountTripAccess.visibleTrips(trips, account), today)
    val hasCoaches = LocalFleet.current.isNotEmpty()
    val coachNames = LocalCoachNames.current
    val accountNames = member.accounts.associate { it.id to it.fullName }
    val editor = TripAccessPolicy.isStructuralEditor(account.role)
    // The transfer inbox is asked once per trip with a one-trip list, and its size is that trip's
    // pending count; DashboardPendings gets these counts by trip id.
    val pendings = PendingsByTrip.of(
        DashboardPendings.of(
            account.role, trips,
            trips.associate { trip ->
                trip.id to TransferInbox.pending(
                    account.role, listOf(trip), data.passengerRoster, data.reservationRoster, data.payments, data.seatClosures,
                ).size
            },
            data.parcels, data.cashHandovers, data.settlementSubmissions,
        ),
    )
    // Only active trips get a settlement, which is enough because live and myMoney only look up
    // active trip ids; getValue would throw for any other id.
    val settlements = active.associate { trip ->
        trip.id to TripSettlements.of(
            trip.id, data.passengerRoster, data.reservationRoster, data.payments, data.seatClosures,
            data.expenses, data.parcels, data.expenseReviews,
        )
    }
    val live = active.map { trip ->
        val spent = ExpenseLedger.total(ExpenseReviews.countable(ExpenseLedger.forTrip(data.expenses, trip.id), data.expenseReviews))
        CeoDashboard.tripLive(trip, overview(trip), settlements.getValue(trip.id), spent)
    }
    // The owner and admins are the cash's final holders: they have none to hand over.
    val myMoney = if (!CashLedger.canHandOverSettlement(account.role)) emptyList() else HomeTrips.moneyWorthShowing(
        active.mapNotNull { trip ->
            settlements.getValue(trip.id).lines.firstOrNull { it.accountId == account.id }?.let { line ->
                HomeMoney(
                    trip, line.totals.cashCredited + line.parcels.cashCredited, line.expenses.cash,
                    remainingOf(data.cashHandovers, line),
                )
            }
        },
    )
    // Sections go top to bottom in the order of the blocks below; keys keep rows stable while the
    // lists change.
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The welcome panel is built only while this account has not seen it.
        if (!welcomeSeen) {
            val welcome = WelcomeContents.of(
                role = account.role,
                firstName = HomeTrips.firstName(account.firstName),
                companyName = member.companyName.orEmpty(),
                accountId = account.id,
                hasCoaches = hasCoaches,
                otherAccounts = member.accounts.count { it.id != account.id },
                trips = trips,
                canManageAccounts = canManageAccounts,
            )
            item {
                ClearCard {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(welcome.greeting, color = colors.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text(welcome.intro, color = colors.inkSoft)
                        SectionLabel(welcome.listTitle)
                        // A done step is marked "✓ ", an open one "• ".
                        welcome.steps.forEach { step ->
                            Text((if (step.done) "✓ " else "• ") + step.title, color = colors.ink, fontWeight = FontWeight.SemiBold)
                            Text(step.help, color = colors.inkSoft, fontSize = 13.sp)
                        }
                        // The seen mark is stored first, then the local flag hides the card at
                        // once, then it navigates to accounts or trips with no trip.
                        PrimaryActionButton(
                            text = welcome.buttonText,
                            onClick = {
                                memory.markSeen(account.id)
                                welcomeSeen = true
                                onNavigate(if (welcome.opensAccounts) DrawerDestination.ACCOUNTS else DrawerDestination.TRIPS, null)
                            },
                        )
                    }
                }
            }
        }
        if (editor) {
            item {
                // Summary and search are passed as functions, so they are computed only when the
                // card calls them.
                CeoSummaryCard(
                    summary = {
                        CeoSummaries.of(
                            trips, data.passengerRoster, data.reservationRoster, data.payments, data.seatClosures,
                            data.expenses, data.expenseReviews,
                        )
                    },
                    search = { PassengerSearch.find(it, trips, data.passengerRoster, data.reservationRoster) },
                    accountNames = accountNames,
                    onOpenResult = onOpenPassenger,
                )
            }
            // The company's sold seats, each with its payments.
            val sales = trips.flatMap { trip ->
                TripLedgerView.summaries(trip.id, data.passengerRoster, emptyMap(), data.payments, data.seatClosures, data.seatEvents)
            }
            // The ranking periods and the month figures below share this zone and the current
            // month key.
            val zone = TimeZone.getDefault()
            val month = DashboardMonths.keyOf(now, zone)
            item { SectionLabel("Ranking de vendedores") }
            item {
                SellerRankingCard(
                    ranking = { scope ->
                        when (scope) {
                            // TRIP ranks only the sales of the first active trip; with no active
                            // trip the id compared is null.
                            RankingScope.TRIP -> SellerRanking.of(sales.filter { it.tripId == active.firstOrNull()?.id })
                            // WEEK and MONTH turn their period into a (from, to) pair and rank the
                            // sales the seat events place inside it.
                            RankingScope.WEEK -> SellerRanking.weekOf(now, zone)
                                .let { (from, to) -> SellerRanking.inPeriod(sales, data.seatEvents, from, to) }
                            RankingScope.MONTH -> SellerRanking.monthOf(month, zone)
                                .let { (from, to) -> SellerRanking.inPeriod(sales, data.seatEvents, from, to) }
                        }
                    },
                    accountNames = accountNames,
                )
            }
            item { SectionLabel("Últimos seis meses") }
            item {
                // The six months come from all sales and countable expenses; the trip and sale
                // counts are for the current month key only.
                MonthsCard(
                    DashboardMonths.lastSix(
                        DashboardMonths.collectedAndSpent(
                            sales, ExpenseReviews.countable(data.expenses, data.expenseReviews), trips, data.seatEvents, zone,
                        ),
                        month,
                    ),
                    DashboardMonths.tripsIn(trips, month),
                    DashboardMonths.salesIn(data.seatEvents, month, zone),
                )
            }
        }
        // Pending keys carry the "pendientes-" prefix, trip rows use the bare trip id and cash
        // rows "plata-", so the three never clash; LazyColumn keys must be unique.
        if (pendings.isNotEmpty()) {
            item { SectionLabel("Pendientes") }
            items(pendings, key = { "pendientes-" + it.tripId }) { tripPendings ->
                val trip = trips.firstOrNull { it.id == tripPendings.tripId }
                ClearCard {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(tripPendings.tripLabel, color = colors.ink, fontWeight = FontWeight.SemiBold)
                        tripPendings.lines.forEach { line ->
                            TextButton(onClick = { onNavigate(pendingDestination(line.target), trip) }) { Text(line.shortText) }
                        }
                    }
                }
            }
        }
        item { SectionLabel("Viajes") }
        // With no active trips only this line shows; the row list below then emits nothing.
        if (active.isEmpty()) {
            item { Text("No hay viajes por delante.", color = colors.inkSoft) }
        }
        val tripRows = TripItemContent(live, { HomeTrips.whenLabel(it, today) }, { onNavigate(DrawerDestination.TRIP_SUMMARY, it) }, coachNames)
        // Keys are trip ids, so each trip may appear only once in live.
        items(live.size, key = { live[it].trip.id }) { index -> with(tripRows) { Content(index) } }
        if (myMoney.isNotEmpty()) {
            item { SectionLabel("Tu plata") }
            val moneyRows = MoneyItemContent(myMoney, { onNavigate(DrawerDestination.TRIP_CASH, it) }, coachNames)
            // The row content is invoked with this item scope and the row index.
            items(myMoney.size, key = { "plata-" + myMoney[it].trip.id }) { index -> moneyRows.invoke(this, index) }
        }
    }
}

/**
 * Each pending target maps to one drawer destination; the when has no else, so a new target must
 * be added here before the code compiles.
 */
private fun pendingDestination(target: PendingTarget): DrawerDestination = when (target) {
    PendingTarget.TRANSFERS_INBOX -> DrawerDestination.TRANSFERS
    PendingTarget.TRIP_CASH -> DrawerDestination.TRIP_CASH
    PendingTarget.TRIP_PARCELS -> DrawerDestination.TRIP_PARCELS
    PendingTarget.TRIP_SETTLEMENT -> DrawerDestination.TRIP_SETTLEMENT
    PendingTarget.TRIP_SUMMARY -> DrawerDestination.TRIP_SUMMARY
}

