package com.belrator.app.seatmap

/**
 * Spanish copy for [SeatConflict].
 *
 * Every string takes a flag from the caller that decides whether the occupant's
 * name may be shown.
 */
object SeatConflictMessages {

    /**
     * seatNumber is printed exactly as passed and is not read from the conflict's key.
     */
    fun saving(conflict: SeatConflict, seatNumber: Int, wanted: PassengerJourney, canSeeNames: Boolean): String {
        // Outbound-only is suggested only when a round trip is blocked on its
        // return; otherwise another seat is the only advice left.
        val alternative =
            if (wanted == PassengerJourney.ROUND_TRIP && conflict.leg == JourneyLeg.RETURN) {
                "Para esta persona elegí «${PassengerJourney.OUTBOUND_ONLY.displayName}» o usá otra butaca."
            } else {
                "Usá otra butaca."
            }
        // For example: "La butaca 30 ya está reservada en la <leg> por Apellido, Nombre. Usá otra
        // butaca."
        return "La butaca $seatNumber ya está ${state(conflict)} en la ${conflict.leg.displayName}" +
            "${holder(conflict, canSeeNames)}. $alternative"
    }

    /**
     * One journey's blocking line, naming the leg of this seat that is taken.
     */
    fun unavailableJourney(journey: PassengerJourney, conflict: SeatConflict, canSeeNames: Boolean): String =
        "${journey.displayName} no disponible: la ${conflict.leg.displayName} de esta butaca " +
            "ya está ${state(conflict)}${holder(conflict, canSeeNames)}."

    /**
     * The confirmation denial, worded for the toast.
     *
     * `LEG_ALREADY_TAKEN` names the conflicting leg and holder when the denial
     * carries a conflict, and falls back to a generic line otherwise.
     */
    fun confirmation(denied: SaleConfirmation.Denied, seatNumber: Int, canSeeNames: Boolean): String =
        when (denied.reason) {
            SaleConfirmationDenial.NOT_AUTHORIZED -> "La cuenta actual no puede confirmar ventas."
            SaleConfirmationDenial.NOT_RESERVED -> "La butaca $seatNumber ya no está reservada."
            SaleConfirmationDenial.SEAT_ALREADY_OCCUPIED -> "La butaca $seatNumber ya está vendida."
            // A denial that carries no conflict still gets a message, using the generic "otro
            // tramo" line.
            SaleConfirmationDenial.LEG_ALREADY_TAKEN -> denied.conflict?.let { conflict ->
                "No se puede confirmar la venta: la butaca $seatNumber ya está " +
                    "${state(conflict)} en la ${conflict.leg.displayName}" +
                    "${holder(conflict, canSeeNames)}."
            } ?: "No se puede confirmar la venta: la butaca $seatNumber ya está tomada en otro tramo."
        }

    /**
     * A sale reads as "tomada" and a reservation as "reservada".
     */
    private fun state(conflict: SeatConflict): String =
        if (conflict.isReservation) "reservada" else "tomada"

    /**
     * Gives an empty string when names are hidden, so the sentence still closes with its period
     * directly after the leg.
     */
    private fun holder(conflict: SeatConflict, canSeeNames: Boolean): String =
        if (canSeeNames) " por ${conflict.occupant.lastName}, ${conflict.occupant.firstName}" else ""
}
