package com.belrator.app.persistence

/**
 * Stored with each quarantined assignment to say why it was kept out.
 */
enum class QuarantineReason {
    /** The assignment matches no local trip. */
    NO_MATCHING_TRIP,

    /** The assignment matches more than one local trip. */
    AMBIGUOUS_TRIP_MATCH,
}
