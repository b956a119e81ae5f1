package com.belrator.app.seatmap

/** A map cell that is not a seat (door, stairs, toilet, space...), shown by its label. */
data class FeatureCell(val label: String) : MapCell
