package com.belrator.app.fleet

import java.util.LinkedHashSet

/**
 * Un borrador ya armado: los pisos numerados.
 */
data class BuiltDraft(val decks: List<BuiltDeck>) {

    val seats: List<DraftCell> = decks.flatMap { d -> d.seats }

    /** Números que salieron más de una vez. */
    val repeated: List<Int> = run {
        val seen = LinkedHashSet<Int>()
        val twice = ArrayList<Int>()
        for (s in seats) {
            val n = s.number ?: continue
            // Seats without a number are skipped; every later repeat is recorded, and distinct()
            // lists it once.
            if (!seen.add(n)) twice.add(n)
        }
        twice.distinct()
    }
}
