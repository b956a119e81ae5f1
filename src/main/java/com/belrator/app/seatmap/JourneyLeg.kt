package com.belrator.app.seatmap

/** Pierna del recorrido. `other` devuelve la pierna contraria. */
enum class JourneyLeg(val displayName: String) {
    OUTBOUND("Ida"),
    RETURN("Vuelta");
    /**
     * Only two legs exist, so other always gives the opposite one.
     */
    val other: JourneyLeg get() = if (this == OUTBOUND) RETURN else OUTBOUND
}
