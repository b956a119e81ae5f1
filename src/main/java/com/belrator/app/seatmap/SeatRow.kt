package com.belrator.app.seatmap

/**
 * Una hilera del mapa: su lado izquierdo y el derecho.
 */
data class SeatRow(val left: List<MapCell>, val right: List<MapCell>)
