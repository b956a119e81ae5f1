/*
 * A map cell holding one seat number; cells with equal numbers compare equal.
 */
package com.belrator.app.seatmap

data class SeatCell(val number: Int) : MapCell
