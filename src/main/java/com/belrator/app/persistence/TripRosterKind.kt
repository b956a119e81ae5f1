package com.belrator.app.persistence

/**
 * Whether a seat on a trip map holds a closed sale or still a reservation.
 */
enum class TripRosterKind(
    /** User-facing legend label. */
    val displayName: String,
) {
    /**
     * displayName is the user-facing legend text, so changing it changes what users see.
     */
    OCCUPIED("Ocupado"),
    RESERVED("Reservado"),
}
