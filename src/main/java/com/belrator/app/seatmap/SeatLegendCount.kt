/*
 * Pairs a seat status with its count and builds the legend text.
 */
package com.belrator.app.seatmap

data class SeatLegendCount(val status: SeatStatus, val count: Int) {
    val text: String
        get() = "${SeatMapLegend.pluralLabel(status)} $count"
}
