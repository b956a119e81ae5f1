package com.belrator.app.cloud

import com.belrator.app.seatmap.Passenger

/** Lo que ocupa un asiento, con los datos completos del pasaje que lo ocupa. */
data class SeatOccupant(val occupancy: SeatOccupancy, val passenger: Passenger)
