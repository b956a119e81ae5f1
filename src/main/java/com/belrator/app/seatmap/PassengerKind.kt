/*
 * Passenger category, each with a label; only MINOR passengers keep a responsible adult after
 * validation.
 */
package com.belrator.app.seatmap

enum class PassengerKind(val displayName: String) {
    ADULT("Adulto"),
    MINOR("Menor"),
}
