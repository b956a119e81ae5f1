package com.belrator.app.seatmap

/** One deck row: the left cells, the optional aisle seat, and the right cells. */
data class AisleRow(
    val left: List<MapCell>,
    val aisle: MapCell?,
    val right: List<MapCell>,
)
