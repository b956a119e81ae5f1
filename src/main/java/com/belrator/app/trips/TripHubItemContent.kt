/*
 * Renders one tab in a lazy list of sibling trips, given the shared item list and the trip
 * currently shown. It is called once per index with a LazyItemScope, which it does not use. It
 * casts the item to Trip and compares ids to choose accent or neutral colours. Taps go through a
 * TripSelectClick that is remembered per callback and trip.
 */
package com.belrator.app.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.RutacashColors

class TripHubItemContent(
    private val items: List<Any>,
    private val trip: Trip,
    private val colors: RutacashColors,
    private val onTripSelected: (Trip) -> Unit,
) {
    /** Pestaña de un viaje hermano; resaltada si es el viaje actual. */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Precondition: every entry in items must be a Trip, because any other type throws
        // ClassCastException here.
        val tabTrip = items[index] as Trip
        // Highlighting compares ids only, so a different Trip instance with the same id still
        // shows as active.
        val active = tabTrip.id == trip.id
        Text(
            text = "Interno ${tabTrip.internalNumber} · ${tabTrip.time}",
            modifier = Modifier
                .clip(RoundedCornerShape(Dp(10.0f)))
                .background(if (active) colors.accentStrong else colors.surface)
                .border(
                    width = Dp(1.0f),
                    color = (if (active) colors.accentStrong else colors.border),
                    shape = RoundedCornerShape(Dp(10.0f))
                )
                .clickable(
                    role = Role.Tab,
                    onClick = remember(onTripSelected, tabTrip) {
                        // Keyed on both the callback and the tab trip, the click handler keeps the
                        // same identity across recompositions until either one changes.
                        TripSelectClick(onTripSelected, tabTrip)
                    }
                )
                .padding(horizontal = Dp(14.0f), vertical = Dp(9.0f)),
            color = (if (active) colors.onAccent else colors.ink),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
