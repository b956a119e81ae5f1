/*
 * Which form a seat opens; SeatFormModeResolver picks OCCUPIED when a key is in both rosters.
 */
package com.belrator.app.seatmap

enum class SeatFormMode { FREE, RESERVED, OCCUPIED }
