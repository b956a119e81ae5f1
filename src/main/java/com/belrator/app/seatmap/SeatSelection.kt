package com.belrator.app.seatmap

/**
 * At most one seat is selected at a time. Tapping the selected seat again clears it, and feature
 * cells never change the selection.
 */
object SeatSelection {

    /**
     * Toca un asiento: lo selecciona (o lo deselecciona si ya estaba
     * seleccionado). Devuelve el asiento seleccionado resultante (o nulo), o
     * el [current] sin cambios si lo tocado no es un asiento.
     */
    fun toggle(current: Int?, cell: MapCell): Int? =
        when (cell) {
            is SeatCell -> if (current == cell.number) null else cell.number
            is FeatureCell -> current
        }
}
