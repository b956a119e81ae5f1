/*
 * Lists the kinds of seat movement, each with the Spanish label shown to users. They cover sales,
 * reservations, passenger edits, releases, seat swaps, authorized courtesies or discounts, and
 * seatless minors.
 */
package com.belrator.app.audit

/** Cada clase de movimiento de butacas tiene nombre propio. */
enum class SeatEventKind(val displayName: String) {
    SOLD("Venta"),
    RESERVED("Reserva"),
    PASSENGER_EDITED("Datos del pasajero editados"),
    PRICE_CHANGED("Precio cambiado"),
    PASSENGER_RELEASED("Pasajero quitado de la butaca"),
    RESERVATION_RELEASED("Reserva liberada"),
    SEAT_CHANGED("Cambio de asiento"),
    COURTESY("Cortesía autorizada"),
    DISCOUNT("Descuento autorizado"),
    LAP_MINOR_ADDED("Menor sin asiento agregado"),
    LAP_MINOR_REMOVED("Menor sin asiento quitado"),
}
