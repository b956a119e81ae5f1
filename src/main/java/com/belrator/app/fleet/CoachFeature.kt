package com.belrator.app.fleet

/** A fixed feature a cell can be marked as, with its label. */
enum class CoachFeature(val label: String) {
    STAIRS("Escalera"),
    TOILET("Baño"),
    CAFE("Cafetería"),
    /**
     * A cell marked "Espacio" is still a FeatureCell, so it never counts as a seat.
     */
    EMPTY("Espacio"),
}
