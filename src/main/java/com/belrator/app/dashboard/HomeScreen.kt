package com.belrator.app.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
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
import com.belrator.app.cloud.CloudSession
import com.belrator.app.fleet.LocalFleet
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SectionLabel
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import java.time.Instant
import java.time.ZoneId

/**
 * Inicio: the welcome panel until the account has seen it, then the trips still ahead, each
 * opening its summary.
 */
@Composable
fun HomeScreen(
    member: CloudSession.Member,
    account: AccountRecord,
    trips: List<Trip>,
    onNavigate: (DrawerDestination, Trip?) -> Unit,
) {
    val colors = Rutacash.colors
    val memory = WelcomeMemory.from(LocalContext.current)
    var welcomeSeen by remember(account.id) { mutableStateOf(memory.seen(account.id)) }
    val today = Instant.ofEpochMilli(LocalAppClock.current.now()).atZone(ZoneId.systemDefault()).toLocalDate()
    val canManageAccounts = AccountAuthorization.canOpenAccountManagement(account)
    val active = HomeTrips.active(trips, today)
    val hasCoaches = LocalFleet.current.isNotEmpty()
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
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
                        welcome.steps.forEach { step ->
                            Text((if (step.done) "✓ " else "• ") + step.title, color = colors.ink, fontWeight = FontWeight.SemiBold)
                            Text(step.help, color = colors.inkSoft, fontSize = 13.sp)
                        }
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
        item { SectionLabel("Viajes") }
        if (active.isEmpty()) {
            item { Text("No hay viajes por delante.", color = colors.inkSoft) }
        }
        items(active, key = { it.id }) { trip ->
            ClearCard(onClick = { onNavigate(DrawerDestination.TRIP_SUMMARY, trip) }) {
                Column(Modifier.padding(14.dp)) {
                    Text(HomeTrips.whenLabel(trip, today), color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(trip.route, color = colors.ink, fontWeight = FontWeight.SemiBold)
                    Text(trip.date, color = colors.inkSoft, fontSize = 13.sp)
                }
            }
        }
    }
}
