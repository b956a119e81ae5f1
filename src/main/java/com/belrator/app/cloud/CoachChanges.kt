package com.belrator.app.cloud

import com.belrator.app.fleet.Coach

/** Cambios de la flota entre dos listas de coches. */
object CoachChanges {
    /**
     * Coaches present only in before yield no write. Unchanged coaches are skipped. New ones carry
     * a null before.
     */
    fun between(before: List<Coach>, after: List<Coach>): List<CoachWrite> {
        val previous = before.associateBy(CloudFleet::documentId)
        return after.mapNotNull { coach ->
            val old = previous[CloudFleet.documentId(coach)]
            if (old == coach) null else CoachWrite(old, coach)
        }
    }
}
