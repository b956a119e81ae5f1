/*
 * Draws the app's main bottom navigation bar and the "Más" modal sheet that holds the remaining
 * destinations. AppBottomBar turns a list of BottomTab values into equal-width selectable tabs and
 * reports taps through onSelect; the caller owns which tab is active and the transfers badge
 * count. MoreSheet lists NavigationDrawerEntry rows through MoreRow, and adds a per-trip section
 * below a divider. The two private icon overloads map each tab and each drawer destination to a
 * Material icon.
 */
package com.belrator.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.trips.Trip
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

/**
 * Altura de la barra inferior principal, en dp.
 */
const val BOTTOM_BAR_HEIGHT_DP = 72f

/**
 * Barra inferior de navegación de la app. Las pestañas se reparten el ancho
 * en partes iguales vía `weight`.
 */
@Composable
fun AppBottomBar(
    tabs: List<BottomTab>,
    active: BottomTab?,
    /** Transferencias por verificar — badge sobre la pestaña. 0 = sin badge. */
    transfersBadge: Int,
    onSelect: (BottomTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The theme colors are read once per composition and shared by every tab below.
    val colors = Rutacash.colors
    // The bar has a fixed height of BOTTOM_BAR_HEIGHT_DP, and 10dp rounded corners clip the
    // surface background.
    Row(
        modifier
            .fillMaxWidth()
            .height(BOTTOM_BAR_HEIGHT_DP.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(colors.surface)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tabs are drawn in list order; each Column's weight(1f) gives it an equal share, so 4
        // tabs get a quarter of the width each.
        tabs.forEach { tab ->
            val selected = tab == active
            // The icon and the label share one tint, so both change color together on selection;
            // with active null, no tab is selected and all use inkSoft.
            val tint = if (selected) colors.accent else colors.inkSoft
            // The Column is the touch and accessibility target: selectable with Role.Tab calls
            // onSelect with this tab, and the inner clip keeps the ripple inside rounded corners.
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .selectable(selected = selected, role = Role.Tab) { onSelect(tab) }
                    .semantics {
                        // The spoken description only includes the count when the badge is
                        // visible; with a count of 0 or less nothing is set here.
                        if (tab == BottomTab.TRANSFERS && transfersBadge > 0) {
                            contentDescription = "Transferencias, $transfersBadge por verificar"
                        }
                    }
                    .padding(vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Marca del tab activo — 3 dp, RoundedCornerShape(2.dp).
                Box(
                    Modifier
                        .width(14.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (selected) colors.accent else Color.Transparent),
                )
                // TopEnd alignment applies to both children: with the badge present the Box is
                // 32dp wide (14dp padding plus 18dp circle), so the 24dp icon sits at 8–32dp and
                // the circle overlaps its right part from 14 to 32dp, and the icon shifts 4dp
                // right of the tab's center.
                Box(contentAlignment = Alignment.TopEnd) {
                    Icon(
                        icon(tab),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = tint,
                    )
                    // This badge check matches the one in the semantics block above, so screen
                    // readers and the visible badge stay in step.
                    if (tab == BottomTab.TRANSFERS && transfersBadge > 0) {
                        Box(
                            Modifier
                                .padding(start = 14.dp)
                                .size(18.dp)
                                .clip(CircleShape)
                                .background(colors.verify),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Counts above 9 are capped so the text fits the 18dp circle: 5 shows
                            // "5", 12 shows "9+".
                            Text(
                                if (transfersBadge > 9) "9+" else "$transfersBadge",
                                // Tema oscuro: color de fondo; tema claro: blanco.
                                color = if (colors.isDark) colors.background else Color.White,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
                // maxLines = 1 keeps each label to one line inside its narrow, equal-width slot.
                Text(
                    tab.label,
                    color = tint,
                    fontSize = 11.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Contenido de la pestaña "Más" — los destinos que no van en la barra
 * principal, mostrados en una hoja modal.
 *
 * Los destinos por viaje solo aparecen si hay [trip] y [tripEntries] no
 * está vacía.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun MoreSheet(
    entries: List<NavigationDrawerEntry>,
    trip: Trip?,
    tripEntries: List<NavigationDrawerEntry>,
    onSelect: (DrawerDestination) -> Unit,
    onDismiss: () -> Unit,
) {
    // The sheet's visibility is controlled by the caller; onDismiss only reports a dismiss
    // request.
    val colors = Rutacash.colors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = colors.surfaceSolid,
    ) {
        // The content scrolls because the combined general and trip entries can be taller than the
        // sheet; the 28dp bottom padding keeps the last row clear of the sheet's edge.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 12.dp, end = 12.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                "Más",
                color = colors.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            )
            // General destinations come first, in the order given.
            entries.forEach { entry -> MoreRow(entry, onSelect) }
            // Both conditions are needed: with no trip, tripEntries is ignored, and an empty list
            // hides the divider and heading as well.
            if (trip != null && tripEntries.isNotEmpty()) {
                HorizontalDivider(
                    Modifier.padding(vertical = 10.dp),
                    color = colors.border,
                )
                // The heading shows the trip's route, taken from the route extension on Trip.
                Text(
                    "Este viaje · ${trip.route}",
                    color = colors.inkSoft,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                )
                // Trip rows use the same onSelect, so the caller tells them apart by their
                // DrawerDestination value.
                tripEntries.forEach { entry -> MoreRow(entry, onSelect) }
            }
        }
    }
}

/**
 * Draws one tappable sheet row: a 40dp tinted icon tile, the entry's title, and its subtitle when
 * it is not null. The tap passes only entry.destination to onSelect, not the entry itself.
 */
@Composable
private fun MoreRow(
    entry: NavigationDrawerEntry,
    onSelect: (DrawerDestination) -> Unit,
) {
    val colors = Rutacash.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(role = Role.Button) { onSelect(entry.destination) }
            .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon tile gets its look from the accentSoft background and the accent tint; the icon
        // has no content description, so the title text is what labels the row.
        Box(
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(colors.accentSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon(entry.destination), contentDescription = null, tint = colors.accent)
        }
        Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(entry.title, color = colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // A null subtitle leaves only the title, so rows can have different heights.
            entry.subtitle?.let {
                Text(it, color = colors.inkSoft, fontSize = 12.sp)
            }
        }
    }
}

/**
 * With no else branch, this when has to cover every BottomTab, so adding a tab fails to compile
 * until it gets an icon here.
 */
private fun icon(tab: BottomTab) = when (tab) {
    BottomTab.HOME -> Icons.Filled.Home
    BottomTab.TRIPS -> Icons.Filled.DirectionsBus
    BottomTab.TRANSFERS -> Icons.Filled.SwapHoriz
    BottomTab.MORE -> Icons.Filled.Menu
    BottomTab.MY_ACCOUNT -> Icons.Filled.AccountCircle
}

/**
 * Same exhaustive mapping for DrawerDestination. Icons repeat (People is used for ACCOUNTS, PEOPLE
 * and TRIP_PASSENGERS), so an icon cannot be used to identify a destination.
 */
private fun icon(destination: DrawerDestination): ImageVector = when (destination) {
    DrawerDestination.DASHBOARD -> Icons.Filled.Home
    // Here TRIPS uses ViewList, while the TRIPS bottom tab uses DirectionsBus.
    DrawerDestination.TRIPS -> Icons.Filled.ViewList
    DrawerDestination.ACCOUNTS -> Icons.Filled.People
    DrawerDestination.TRANSFERS -> Icons.Filled.SwapHoriz
    DrawerDestination.PEOPLE -> Icons.Filled.People
    DrawerDestination.FLEET -> Icons.Filled.DirectionsBus
    DrawerDestination.RECEIPTS -> Icons.Filled.Assignment
    DrawerDestination.USAGE -> Icons.Filled.DataUsage
    DrawerDestination.MY_ACCOUNT -> Icons.Filled.AccountCircle
    DrawerDestination.PC_LINK -> Icons.Filled.Computer
    DrawerDestination.CHANGE_ROLE -> Icons.Filled.Tune
    DrawerDestination.TRIP_SUMMARY -> Icons.Filled.MenuBook
    DrawerDestination.TRIP_SEAT_MAP -> Icons.Filled.DirectionsBus
    DrawerDestination.TRIP_PASSENGERS -> Icons.Filled.People
    DrawerDestination.TRIP_PAYMENTS -> Icons.Filled.AttachMoney
    DrawerDestination.TRIP_TRANSFERS -> Icons.Filled.SwapHoriz
    DrawerDestination.TRIP_EXPENSES -> Icons.Filled.Assignment
    DrawerDestination.TRIP_CASH -> Icons.Filled.AttachMoney
    DrawerDestination.TRIP_PARCELS -> Icons.Filled.Assignment
    DrawerDestination.TRIP_AUDIT -> Icons.Filled.MenuBook
    DrawerDestination.TRIP_SETTLEMENT -> Icons.Filled.Assignment
    DrawerDestination.TRIP_PERMISSIONS -> Icons.Filled.Settings
}
