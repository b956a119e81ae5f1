/*
 * Draws the member area around a screen and keeps the usage document watched and reported while it
 * is shown. The account is read first; tabs and the back button follow from its role, its
 * authorized trips and the current screen. Usage watching and the periodic report are both keyed
 * on the company id, so they restart together when it changes. memberNotices turns status inputs
 * into an ordered list of notices that MemberShell draws, one per line, between the title bar and
 * the content.
 */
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
import androidx.compose.foundation.clickable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.style.TextOverflow
import com.belrator.app.persistence.LocalAppStateBlockReason
import com.belrator.app.persistence.LocalAppStateMessages
import kotlinx.coroutines.delay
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
import com.belrator.app.navigation.BottomTab
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.navigation.MoreSheet
import com.belrator.app.navigation.NavigationDrawerModel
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
    notices: List<AppNotice>,
    transfersBadge: Int,
    onNavigate: (DrawerDestination) -> Unit,
    onBack: () -> Unit,
    showMore: MutableState<Boolean>,
    content: @Composable () -> Unit,
) {
    // Without an account nothing is drawn and no effect starts, so usage is neither watched nor
    // reported.
    val account = member.account ?: return
    val colors = Rutacash.colors
    val hasAuthorizedTrips = AccountTripAccess.hasAuthorizedTrips(trips, account)
    val tabs = BottomBarModel.tabs(account.role, hasAuthorizedTrips)
    // The usage document is watched while the member area is open, and what the app read and
    // wrote is reported (informarUso), which answers the usage brake as it stands.
    DisposableEffect(member.companyId) {
        // The watch is switched on and off in pairs: when the company id changes, onDispose runs
        // for the old one before the effect starts again for the new one.
        cloud.watchUsage(true)
        onDispose { cloud.watchUsage(false) }
    }
    // The loop never ends on its own; it stops when the coroutine is cancelled, which happens when
    // the company id changes or the shell leaves composition. The first report is forced at once,
    // then an unforced one follows every USAGE_REPORT_MS (60 s).
    LaunchedEffect(member.companyId) {
        cloud.reportUsage(force = true)
        while (true) {
            delay(USAGE_REPORT_MS)
            cloud.reportUsage()
        }
    }
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back shows off a tab root, and also on a tab root whose active tab is MORE, since
            // those screens are reached from the Más sheet.
            if (!BottomBarModel.isTabRoot(currentScreen) || BottomBarModel.activeTab(currentScreen, tabs) == BottomTab.MORE) {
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
        // A oneLine notice is cut to one line with an ellipsis; the others may wrap freely. Only a
        // notice with onClick becomes clickable; the empty Modifier otherwise adds nothing.
        notices.forEach { notice ->
            Text(
                notice.text,
                color = notice.color,
                fontSize = 13.sp,
                maxLines = if (notice.oneLine) 1 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth()
                    .then(notice.onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier)
                    .padding(horizontal = 16.dp, vertical = 2.dp),
            )
        }
        // Builds with BuildConfig.REAL false show the simulated-data banner above the content.
        if (!BuildConfig.REAL) SimulatedDataBanner()
        // weight(1f) gives the content all the height left between the notices and the bottom bar.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The watermark is declared first, so the screen content is drawn over it.
            CompanyWatermark(LocalCompanyBrand.current, Modifier.align(Alignment.Center))
            content()
        }
        // A tab with no destination (destinationOf gives null) opens the Más sheet instead of
        // navigating.
        AppBottomBar(
            tabs = tabs,
            active = BottomBarModel.activeTab(currentScreen, tabs),
            transfersBadge = transfersBadge,
            onSelect = { tab -> BottomBarModel.destinationOf(tab)?.let(onNavigate) ?: run { showMore.value = true } },
        )
    }
    // The sheet is drawn outside the Column, over the whole area; dismissing it only clears
    // showMore. Without a contextual trip the trip entries are empty.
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

/** How often what the app read and wrote is reported while the member area is open. */
private const val USAGE_REPORT_MS = 60_000L

/**
 * The notices over the member area: the snapshot on the phone that cannot be used, a save the
 * cloud refused, the usage brake, the subscription, the usage near its limits and the movements
 * noted without signal (pending, and those the cloud refused, which open their list).
 */
@Composable
internal fun memberNotices(
    member: CloudSession.Member,
    now: Long,
    companySuspended: Boolean,
    usageStoppedNotice: String,
    localBlock: LocalAppStateBlockReason?,
    cloudSaveError: MutableState<String?>,
    pendingUploads: Int,
    notUploaded: Int,
    onNotUploaded: () -> Unit,
): List<AppNotice> {
    val colors = Rutacash.colors
    // A missing subscription is passed on as an empty string, never as null.
    val subscription = SubscriptionNotice.of(member.subscription.orEmpty(), member.paymentDueMillis, now)
    // The usage warning is only looked for when the member has a usage document.
    val usage = member.usage?.let { CompanyUsage.warning(member.limits, it, now) }
    // listOfNotNull drops each absent notice and keeps the rest in this order, which is their
    // order on screen. Example: a save error and 2 pending uploads give two notices, the error
    // first. The save-error notice clears its own state when tapped; the suspended notice needs
    // companySuspended; the two upload notices need a count above zero.
    return listOfNotNull(
        localBlock?.let { reason ->
            AppNotice(
                listOf(
                    LocalAppStateMessages.title(reason),
                    LocalAppStateMessages.explanation(reason),
                    LocalAppStateMessages.assurance(),
                    LocalAppStateMessages.nextStep(reason),
                ).joinToString("\n"),
                colors.danger,
            )
        },
        cloudSaveError.value?.let { AppNotice(it, colors.danger, onClick = { cloudSaveError.value = null }) },
        usageStoppedNotice.takeIf { companySuspended }?.let { AppNotice(it, colors.danger) },
        subscription?.let { AppNotice(it.text, if (it.urgent) colors.danger else colors.warning) },
        usage?.let { AppNotice(it.text, if (it.full) colors.danger else colors.warning) },
        pendingUploads.takeIf { it > 0 }?.let { AppNotice(NotUploadedTexts.pending(it), colors.inkSoft) },
        notUploaded.takeIf { it > 0 }?.let { AppNotice(NotUploadedTexts.banner(it), colors.danger, onClick = onNotUploaded) },
    )
}
