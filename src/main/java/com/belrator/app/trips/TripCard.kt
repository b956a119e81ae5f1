/*
 * Builds one trip's card in the trip list from three sources. The Trip gives route, status, coach
 * and time. TripListTimeline, computed for currentDate, gives the date range and the countdown.
 * The precomputed TripOverview gives seats, money, pending transfers and extra facts. Tapping the
 * card calls onOpen, and statusTone picks the status pill's tone.
 */
package com.belrator.app.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SmallFigure
import com.belrator.app.layout.StatusPill
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash
import java.time.LocalDate

/** Tarjeta de un viaje en la lista: ruta, coche, fechas, cuánto falta, asientos y dinero. */
@Composable
internal fun TripCard(trip: Trip, currentDate: LocalDate, overview: TripOverview, onOpen: () -> Unit) {
    val c = Rutacash.colors
    // The timeline is computed against the currentDate passed in, not the device clock, so the
    // caller controls when the countdown changes.
    val timeline = TripListTimeline.forTrip(trip, currentDate)
    ClearCard(onClick = onOpen) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(trip.route, Modifier.weight(1f), color = tripNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            StatusPill(trip.status.displayName, statusTone(trip.status))
        }
        Text(
            listOf(CoachNames.labelOf(trip, LocalCoachNames.current), trip.time).filter { it.isNotBlank() }.joinToString(" · "),
            color = c.inkSoft,
            fontSize = 13.sp,
        )
        Text(timeline.dateRange, color = c.inkSoft, fontSize = 13.sp)
        Text(
            timeline.countdown,
            color = if (timeline.isPast) c.inkSoft else c.accent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Free seats are listed only when capacity is above 0. With capacity 0 the line reads just
        // sold and reserved.
        val seats = listOf(
            TripOverviews.count(overview.sold, "vendido", "vendidos"),
            TripOverviews.count(overview.reserved, "reservado", "reservados"),
        ) + listOfNotNull(TripOverviews.count(overview.free, "libre", "libres").takeIf { overview.capacity > 0 })
        Text(seats.joinToString(" · "), color = tripNavy, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // A null money summary hides the three money figures entirely.
        overview.money?.let { money ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SmallFigure("Cobrado", PesoAmountFormat.format(money.collected), MoneyTone.PAID, Modifier.weight(1f))
                SmallFigure("Por cobrar", PesoAmountFormat.format(money.toCollect), MoneyTone.OWES, Modifier.weight(1f))
                SmallFigure("A verificar", PesoAmountFormat.format(money.toVerify), MoneyTone.VERIFY, Modifier.weight(1f))
            }
        }
        // The pending transfers line appears only when the count is positive, using the singular
        // or plural wording.
        if (overview.transfersToVerify > 0) {
            Text(
                TripOverviews.count(overview.transfersToVerify, "transferencia por verificar", "transferencias por verificar"),
                color = c.verify,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Each fact value is drawn as its own line, in the map's iteration order. The keys are not
        // shown.
        overview.facts.values.forEach { Text(it, color = c.inkSoft, fontSize = 12.sp) }
    }
}

/** Tono de la píldora de estado del viaje. */
internal fun statusTone(status: TripStatus): MoneyTone = when (status) {
    // The when has no else branch, so every TripStatus needs a branch here. SETTLED and APPROVED
    // share the PAID tone.
    TripStatus.PREPARATION -> MoneyTone.MUTED
    TripStatus.IN_PROGRESS -> MoneyTone.VERIFY
    TripStatus.PENDING_SETTLEMENT -> MoneyTone.WARNING
    TripStatus.SETTLED, TripStatus.APPROVED -> MoneyTone.PAID
}
