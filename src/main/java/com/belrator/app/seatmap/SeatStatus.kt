/*
 * Lists every visual state a seat-map cell can be painted in.
 */
package com.belrator.app.seatmap

enum class SeatStatus { FREE, SELECTED, RESERVED, OCCUPIED, PAID, OWES, PENDING_VERIFICATION, OWES_AND_PENDING, RESERVED_PENDING, UNAVAILABLE }
