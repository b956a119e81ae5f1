package com.belrator.app.dashboard

import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.expenses.TripExpense
import com.belrator.app.payments.PaymentLedger
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripCalendar
import java.time.ZoneId
import java.util.TimeZone

/**
 * Meses del histórico.
 *
 * La llave "AAAA-MM" de cada EVENTO se deriva convirtiendo el instante a la
 * zona horaria dada. Los meses que se recorren a partir de una llave son puro
 * calendario, sin instante ni zona: se desplazan con aritmética de enteros.
 */
object DashboardMonths {

    /** Llave "AAAA-MM" del instante, en `timeZone`. */
    fun keyOf(atMillis: Long, timeZone: TimeZone): String =
        CeoSummaries.monthOf(atMillis, timeZone)

    /** "AAAA-MM" desplazado `months` meses, en puro calendario. */
    fun shift(key: String, months: Int): String {
        // The key must be "digits-digits"; otherwise toInt throws NumberFormatException.
        val year = key.substringBefore('-').toInt()
        val month = key.substringAfter('-').toInt()
        // Counts months since year zero. shift("2026-01", -1): total = 24312 + 0 - 1 = 24311,
        // giving year 2025, index 11, so "2025-12".
        val total = year * 12 + (month - 1) + months
        // floorDiv and floorMod, unlike / and %, stay correct when total is negative.
        val newYear = Math.floorDiv(total, 12)
        val newMonth = Math.floorMod(total, 12) + 1
        return "%04d-%02d".format(newYear, newMonth)
    }

    /** Los seis meses que terminan en `lastKey`, incluido, del más viejo al
     *  más nuevo. Un mes sin cifras sale con cobrado y gasto en cero. */
    fun lastSix(months: List<MonthFigures>, lastKey: String): List<DashboardMonth> {
        // If two figures share a month, the later one wins.
        val byMonth = months.associateBy { it.month }
        // back runs 5..0, so the list goes oldest to newest and always has six entries.
        return (5 downTo 0).map { back ->
            val key = shift(lastKey, -back)
            val figures = byMonth[key]
            DashboardMonth(key, figures?.collected ?: 0, figures?.expenses ?: 0)
        }
    }

    /**
     * Cobrado y gastado POR MES. Cada abono va al mes de su propio instante
     * de cobro; si no lo tiene, al de la venta del asiento y, si tampoco, a la
     * fecha del viaje. Cada gasto va al mes de su instante o, si no lo tiene,
     * a la fecha del viaje.
     */
    fun collectedAndSpent(
        sales: List<SeatAccountSummary>,
        countedExpenses: List<TripExpense>,
        trips: List<Trip>,
        seatEvents: List<SeatEvent>,
        timeZone: TimeZone,
    ): List<MonthFigures> {
        // A trip whose date does not parse maps to 0L, so its amounts land in the month of epoch 0
        // in that zone.
        val tripMillis = trips.associate { trip ->
            trip.id to (runCatching { TripCalendar.parse(trip.date) }.getOrNull()
                ?.atStartOfDay(ZoneId.of(timeZone.id))
                ?.toInstant()?.toEpochMilli() ?: 0L)
        }

        // Mes -> (cobrado, gastado), en el orden en que aparecen.
        val totals = LinkedHashMap<String, Pair<Long, Long>>()
        for (summary in sales) {
            // Only effective history entries that credit money are counted.
            for (cash in PaymentLedger.effective(summary.history).filter { it.credits }) {
                // An instant of zero or less counts as missing and falls back to the next source.
                val millis = cash.atMillis.takeIf { it > 0 }
                    ?: SellerRanking.soldAt(summary, seatEvents)
                    ?: tripMillis[summary.tripId]
                    ?: 0L
                val month = keyOf(millis, timeZone)
                val (collected, spent) = totals[month] ?: (0L to 0L)
                totals[month] = (collected + cash.amount) to spent
            }
        }
        for (expense in countedExpenses) {
            val millis = expense.atMillis.takeIf { it > 0 }
                ?: tripMillis[expense.tripId]
                ?: 0L
            val month = keyOf(millis, timeZone)
            val (collected, spent) = totals[month] ?: (0L to 0L)
            totals[month] = collected to (spent + expense.amount)
        }
        // Months come out in first-seen order, not sorted. lastSix looks them up by key.
        return totals.map { (month, value) ->
            MonthFigures(month, value.first, value.second)
        }
    }

    /** Cuántos viajes tienen fecha en ese mes de calendario. */
    fun tripsIn(trips: List<Trip>, key: String): Int =
        trips.count {
            // Calendar month of the trip date, with no zone conversion, unlike the event-based
            // counts. Unparseable dates are not counted.
            val d = runCatching { TripCalendar.parse(it.date) }.getOrNull()
            d != null && "%04d-%02d".format(d.year, d.monthValue) == key
        }

    /** Pasajes vendidos ese mes, contados por evento de venta. */
    fun salesIn(seatEvents: List<SeatEvent>, key: String, timeZone: TimeZone): Int =
        seatEvents.count {
            // Sales without an instant are never counted.
            it.kind == SeatEventKind.SOLD && it.atMillis > 0 &&
                keyOf(it.atMillis, timeZone) == key
        }
}
