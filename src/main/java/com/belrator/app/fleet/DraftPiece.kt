/*
 * Lists what a draft cell can hold, with a display label, short letter and optional coach feature.
 */
package com.belrator.app.fleet

/** Pieza que ocupa una celda del draft. */
enum class DraftPiece(val label: String, val letter: String, val feature: CoachFeature?) {
    SEAT("Asiento", "", null),
    STAIRS("Gradas", "G", CoachFeature.STAIRS),
    TOILET("Baño", "B", CoachFeature.TOILET),
    CAFE("Cafetera", "C", CoachFeature.CAFE),
    EMPTY("Lugar vacío", "", CoachFeature.EMPTY),
    /**
     * Only seats and aisles carry no coach feature.
     */
    AISLE("Pasillo", "", null);
}
