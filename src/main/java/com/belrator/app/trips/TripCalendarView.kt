/*
 * Draws the trips month calendar. The header steps the visible month by one in either direction
 * through onMonth. The grid starts each week on Monday and shows, in each day cell, the internals
 * that travel that day. A color legend sits below the grid. Each internal's color comes from
 * TripCalendarStyle, using the fleet in LocalFleet, and colorOf turns it into a Color. The grid
 * keeps no state of its own: month, trips, today, the selected date and the range being chosen all
 * come from the caller, and every tap goes back through onDay.
 */
package com.belrator.app.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.fleet.LocalFleet
import com.belrator.app.ui.theme.Rutacash
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/** El color del calendario para un interno, según la flota provista en [LocalFleet]. */
@Composable
internal fun calendarColor(internalNumber: String): Color =
    TripCalendarStyle.colorFor(internalNumber, LocalFleet.current).colorOf()

/** Leyenda de colores por interno, bajo el calendario. */
@Composable
internal fun CalendarLegend() {
    // FlowRow wraps the legend items onto extra lines when they don't fit the width, with 12 dp
    // between items and 6 dp between lines.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = ComposableSingletonsTripsScreenKt.`lambda-8`,
    )
}

/**
 * One legend entry: a 10 dp rounded swatch in the internal's color, followed by its label in soft
 * ink.
 */
@Composable
internal fun LegendItem(label: String, color: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.size(10.dp).background(color, RoundedCornerShape(3.dp)))
        Text(label, color = Rutacash.colors.inkSoft, fontSize = 12.sp)
    }
}

/**
 * Formats the full month name followed by the year. In Spanish the month name comes out lowercase,
 * so the header capitalizes its first letter.
 */
private val monthFormat = DateTimeFormatter.ofPattern("MMMM uuuu", Locale("es", "AR"))

/** Mes a la vista con ‹ y › para moverse. */
@Composable
internal fun TripMonthHeader(month: YearMonth, onMonth: (YearMonth) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The arrows only report the neighbouring month through onMonth. The caller decides which
        // month is actually shown.
        TextButton(onClick = { onMonth(month.minusMonths(1)) }, content = ComposableSingletonsTripsScreenKt.`lambda-6`)
        Text(
            month.format(monthFormat).replaceFirstChar { it.titlecase() },
            Modifier.weight(1f),
            color = tripNavy,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        TextButton(onClick = { onMonth(month.plusMonths(1)) }, content = ComposableSingletonsTripsScreenKt.`lambda-7`)
    }
}

/**
 * Cuadrícula del mes, semana de lunes a domingo. Cada día muestra los internos que viajan ese día
 * (con su color) y se marca el día elegido, hoy y el intervalo que se está eligiendo.
 */
@Composable
internal fun TripMonthGrid(
    month: YearMonth,
    trips: List<Trip>,
    today: LocalDate,
    selectedDate: LocalDate?,
    selection: TripRangeSelection?,
    onDay: (LocalDate) -> Unit,
) {
    val c = Rutacash.colors
    // Counts the blank cells before day 1. DayOfWeek.value is 1 for Monday through 7 for Sunday,
    // so a month that starts on a Wednesday gets lead 2.
    val lead = month.atDay(1).dayOfWeek.value - 1
    val days = month.lengthOfMonth()
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            listOf("L", "M", "M", "J", "V", "S", "D").forEach {
                Text(it, Modifier.weight(1f), color = c.inkSoft, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
        // The number of week rows is the ceiling of (lead + days) / 7. With lead 6 and 31 days it
        // is 43 / 7 = 6 rows; with lead 0 and 28 days it is 34 / 7 = 4 rows.
        for (week in 0 until (lead + days + 6) / 7) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (column in 0 until 7) {
                    // Maps a cell to its day of the month. With lead 2, week 0 column 0 gives -1
                    // and column 2 gives 1. Out-of-month cells become weighted spacers so the
                    // seven columns stay aligned.
                    val day = week * 7 + column - lead + 1
                    if (day < 1 || day > days) {
                        Spacer(Modifier.weight(1f))
                        continue
                    }
                    val date = month.atDay(day)
                    val onDate = TripCalendar.tripsOn(date, trips)
                    val departure = selection?.departure
                    // With only a departure chosen, just that date is highlighted. Once a return
                    // date exists, TripDateRange.contains decides which dates fall in range. With
                    // no departure, nothing is highlighted.
                    val inRange = departure != null && (date == departure ||
                        selection?.returnDate?.let { TripDateRange(departure, it).contains(date) } == true)
                    val shape = RoundedCornerShape(8.dp)
                    Column(
                        Modifier
                            .weight(1f)
                            .heightIn(min = 54.dp)
                            .clip(shape)
                            .background(if (inRange || date == selectedDate) c.accentSoft else c.surface, shape)
                            .border(if (date == today) 1.5.dp else 1.dp, if (date == today) c.accent else c.border, shape)
                            .clickable { onDay(date) }
                            .padding(3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("$day", color = tripNavy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        // The first two labels are internals of trips; a third is the "+N" rest.
                        TripCalendarMarkers.labelsFor(onDate).forEachIndexed { index, label ->
                            Text(
                                label,
                                color = if (index < 2) calendarColor(onDate[index].internalNumber) else c.inkSoft,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}
