package com.belrator.app.seatmap

/** A single seat's identity within a bus, identified by its number. */
data class BusSeat(val number: Int)
