package com.belrator.app.seatmap

/** Reglas puras de ocupación y compra de asiento según el journey del pasajero. Sin Compose para
 *  poder testearlas de punta a punta. */
object JourneyOccupancy {

    /** ¿Un asiento guardado con [seatLeg] y [journey] ocupa ese mismo asiento cuando se está mirando
     *  el mapa de [viewedLeg]? Solo ROUND_TRIP cruza legs; ONLY_* solo ocupa su propio asiento. */
    fun occupies(journey: PassengerJourney, seatLeg: JourneyLeg, viewedLeg: JourneyLeg): Boolean = when (journey) {
        // A round trip holds the seat on both legs wherever it was saved, so legsOccupied gives
        // both legs; ONLY_* gives just the saved leg.
        PassengerJourney.ROUND_TRIP -> true
        PassengerJourney.OUTBOUND_ONLY -> seatLeg == viewedLeg
        PassengerJourney.RETURN_ONLY -> seatLeg == viewedLeg
    }

    /** ¿El asiento de [seatLeg] pertenece a la pierna que se está mirando ([viewedLeg])? */
    fun isOwnLeg(seatLeg: JourneyLeg, viewedLeg: JourneyLeg): Boolean = seatLeg == viewedLeg

    /** Journey por defecto al avanzar a la pierna [leg]. */
    fun defaultJourneyFor(leg: JourneyLeg): PassengerJourney = when (leg) {
        JourneyLeg.OUTBOUND -> PassengerJourney.OUTBOUND_ONLY
        JourneyLeg.RETURN -> PassengerJourney.RETURN_ONLY
    }

    /** Journeys ofrecidos de venta en la pierna [leg]. En ida se ofrece ida simple o redondo; la
     *  vuelta ofrece solo su pata. `oneWay` fuerza ida simple. */
    fun sellableJourneys(leg: JourneyLeg, oneWay: Boolean = false): List<PassengerJourney> = when {
        // oneWay wins over leg, so even on RETURN only OUTBOUND_ONLY is offered.
        oneWay -> listOf(PassengerJourney.OUTBOUND_ONLY)
        leg == JourneyLeg.OUTBOUND -> listOf(PassengerJourney.OUTBOUND_ONLY, PassengerJourney.ROUND_TRIP)
        else -> listOf(PassengerJourney.RETURN_ONLY)
    }

    /** ¿En qué legs ocupa la butaca un guardado de ese [journey], visto desde [savedLeg]? */
    fun legsOccupied(journey: PassengerJourney, savedLeg: JourneyLeg): Set<JourneyLeg> =
        JourneyLeg.entries.filter { occupies(journey, savedLeg, it) }.toSet()

    /** Elige el journey posible: el [chosen] si todavía se ofrece, si no el por defecto de [leg],
     *  si no el primero de los que quedan. */
    fun pickJourney(leg: JourneyLeg, chosen: PassengerJourney?, available: List<PassengerJourney>): PassengerJourney {
        val default = defaultJourneyFor(leg)
        return when {
            // chosen is kept only while still offered; a journey no longer sold falls back below.
            chosen != null && chosen in available -> chosen
            default in available -> default
            else -> available.firstOrNull() ?: default
        }
    }
}
