/*
 * Holds a seat's status and whether it is drawn translucent.
 */
package com.belrator.app.seatmap

data class SeatLook(val status: SeatStatus, val translucent: Boolean)
