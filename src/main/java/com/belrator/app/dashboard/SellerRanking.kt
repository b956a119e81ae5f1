package com.belrator.app.dashboard

import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.layout.Plurals
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.seatmap.SeatPurchase
import java.util.Calendar
import java.util.TimeZone

/**
 * El ranking de vendedores del Dashboard, por semana, mes o periodo.
 * Los pasajeros se agrupan con la misma asignación
 * (`SeatPurchase.groupKey`) que usa la compra de asientos.
 */
object SellerRanking {

    /**
     * La tabla: más pasajeros atendidos lidera; a igualdad, más cobrado,
     * y luego por id de cuenta. Pasajeros sueltos registrados sin
     * `SeatPurchase` se cuentan por asiento, sin código.
     */
    fun of(sales: List<SeatAccountSummary>): List<SellerRank> =
        sales.groupBy { it.passenger.registeredByAccountId }
            .map { (cajero, ventas) ->
                SellerRank(
                    accountId = cajero,
                    passengers = ventas
                        .distinctBy { it.tripId to (SeatPurchase.groupKey(it) ?: it.seatKey) }
                        .size,
                    seats = ventas.size,
                    collected = ventas.sumOf { it.creditedAmount },
                )
            }
            .sortedWith(
                compareByDescending<SellerRank> { it.passengers }
                    .thenByDescending { it.collected }
                    .thenBy { it.accountId },
            )

    /** «4 pasajeros · 6 asientos», o solo pasajeros si empatan. */
    fun countText(rank: SellerRank): String {
        val pasajeros = Plurals.of(rank.passengers, "pasajero", "pasajeros")
        // Passengers never exceed seats, so equal counts mean one seat each and the seat count
        // adds nothing.
        return if (rank.seats == rank.passengers) pasajeros
        else "$pasajeros · ${Plurals.of(rank.seats, "asiento", "asientos")}"
    }

    /**
     * Cuándo se CERRÓ la venta: la marca más reciente de los eventos
     * `SOLD` del asiento en esa salida; null si no hay ninguno con marca.
     */
    fun soldAt(sale: SeatAccountSummary, seatEvents: List<SeatEvent>): Long? =
        seatEvents
            .filter { it.kind == SeatEventKind.SOLD && it.tripId == sale.tripId && it.seatKey == sale.seatKey && it.atMillis > 0L }
            .maxOfOrNull { it.atMillis }

    /** Ranking de ventas CERRADAS en `[from, to)`. */
    fun inPeriod(
        sales: List<SeatAccountSummary>,
        seatEvents: List<SeatEvent>,
        fromMillis: Long,
        toMillis: Long,
    ): List<SellerRank> =
        of(
            sales.filter { venta ->
                val at = soldAt(venta, seatEvents)
                // Sales with no timestamped SOLD event are left out. `until` excludes toMillis, so
                // back-to-back periods never count the same sale twice.
                at != null && at in fromMillis until toMillis
            },
        )

    /**
     * La semana calendario (lunes→domingo) que contiene `nowMillis`, en
     * `[inicio, fin)`.
     */
    fun weekOf(nowMillis: Long, timeZone: TimeZone): Pair<Long, Long> {
        val cal = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            // The Monday offset below comes from DAY_OF_WEEK arithmetic. For example, Wednesday
            // (4) gives (4+5)%7 = 2 days back and Monday (2) gives 0.
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // al lunes de esta semana (domingo DOW=1 cae 6 días atrás)
            add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
        }
        val inicio = cal.timeInMillis
        // Adding 7 calendar days keeps the end at local midnight, so across a daylight-saving
        // change the span is not exactly 7×24 hours.
        cal.add(Calendar.DAY_OF_MONTH, 7)
        return inicio to cal.timeInMillis
    }

    /** Inicio del mes YYYY-MM y del SIGUIENTE, en `timeZone`. */
    fun monthOf(key: String, timeZone: TimeZone): Pair<Long, Long> {
        // clear() drops the current time's leftover fields, including milliseconds. The month is
        // 0-based, so a key ending in "-03" gives month index 2.
        fun inicio(k: String): Long = Calendar.getInstance(timeZone).apply {
            clear()
            set(k.substringBefore('-').toInt(), k.substringAfter('-').toInt() - 1, 1, 0, 0, 0)
        }.timeInMillis
        // The range ends at the next month's start, so it is half-open like weekOf.
        return inicio(key) to inicio(DashboardMonths.shift(key, +1))
    }
}
