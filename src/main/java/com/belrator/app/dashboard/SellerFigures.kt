package com.belrator.app.dashboard

/** Cifras de venta por vendedor. */
data class SellerFigures(val accountId: String, val seatsSold: Int, val sold: Long, val collected: Long)
