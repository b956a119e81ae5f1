package com.belrator.app.dashboard

/**
 * El resultado de UN vendedor en el ranking del Dashboard: quién fue,
 * cuántos pasajeros atendió, cuántos asientos, y el monto REALMENTE
 * recaudado por sus ventas (lo abonado por sus clientes, no el precio).
 */
data class SellerRank(
    val accountId: String,
    val passengers: Int,
    val seats: Int,
    val collected: Long,
)
