package com.belrator.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountTripAccess
import com.belrator.app.brand.CompanyWatermark
import com.belrator.app.brand.LocalCompanyBrand
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CompanyUsage
import com.belrator.app.cloud.SubscriptionNotice
import com.belrator.app.navigation.AppBottomBar
import com.belrator.app.navigation.AppScreen
import com.belrator.app.navigation.BottomBarModel
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.navigation.MoreSheet
import com.belrator.app.navigation.NavigationDrawerModel
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.ui.theme.Rutacash

/**
 * The member area around a screen: title bar (with back where the screen is not a tab root), the
 * notices, the company's watermark, the bottom bar and the "Más" sheet.
 */
@Composable
internal fun MemberShell(
    cloud: CloudSessionRepository,
    member: CloudSession.Member,
    currentScreen: AppScreen,
    trips: List<Trip>,
    contextualTrip: Trip?,
    onNavigate: (DrawerDestination) -> Unit,
    onBack: () -> Unit,
    showMore: MutableState<Boolean>,
    content: @Composable () -> Unit,
) {
    val account = member.account ?: return
    val colors = Rutacash.colors
    val now = LocalAppClock.current.now()
    val hasAuthorizedTrips = AccountTripAccess.hasAuthorizedTrips(trips, account)
    val tabs = BottomBarModel.tabs(account.role, hasAuthorizedTrips)
    // The usage document is watched while the member area is open.
    DisposableEffect(member.companyId) {
        cloud.watchUsage(true)
        onDispose { cloud.watchUsage(false) }
    }
    val notices = listOfNotNull(
        SubscriptionNotice.of(member.subscription.orEmpty(), member.paymentDueMillis, now)?.text,
        member.lastReport?.takeIf { it.stopped }?.let { CompanyUsage.stoppedNotice(it.reason, it.untilMillis) },
        member.usage?.let { CompanyUsage.warning(member.limits, it, now) }?.text,
    )
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            if (!BottomBarModel.isTabRoot(currentScreen)) {
                IconButton(onClick = onBack) { ComposableSingletonsMainActivityKt.backIcon() }
            }
            Text(
                BottomBarModel.title(currentScreen, LocalCompanyBrand.current.name),
                color = colors.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
        notices.forEach { Text(it, color = colors.warning, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) }
        if (!BuildConfig.REAL) SimulatedDataBanner()
        Box(Modifier.weight(1f).fillMaxWidth()) {
            CompanyWatermark(LocalCompanyBrand.current, Modifier.align(Alignment.Center))
            content()
        }
        AppBottomBar(
            tabs = tabs,
            active = BottomBarModel.activeTab(currentScreen, tabs),
            // Transfers waiting for a check come from the company's payments, not in the build yet.
            transfersBadge = 0,
            onSelect = { tab -> BottomBarModel.destinationOf(tab)?.let(onNavigate) ?: run { showMore.value = true } },
        )
    }
    if (showMore.value) {
        MoreSheet(
            entries = BottomBarModel.moreEntries(NavigationDrawerModel.globalEntries(account.role, hasAuthorizedTrips), tabs),
            trip = contextualTrip,
            tripEntries = contextualTrip?.let { NavigationDrawerModel.tripEntries(it, account.role, account.id) }.orEmpty(),
            onSelect = onNavigate,
            onDismiss = { showMore.value = false },
        )
    }
}
