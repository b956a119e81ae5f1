package com.belrator.app.seatmap

/** Celdas posibles del mapa del autobús */
sealed interface MapCell
