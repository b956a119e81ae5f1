/*
 * Builds Spanish display labels for a seat key at three lengths, and all of them use the same deck
 * wording.
 */
package com.belrator.app.payments

import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck

object SeatLabels {
    fun deck(deck: SelectedDeck): String =
        when (deck) {
            SelectedDeck.UPPER -> "Planta alta"
            SelectedDeck.LOWER -> "Planta baja"
        }

    /**
     * This label always names the leg and leaves out the internal number, unlike seat.
     */
    fun seatWithLeg(seatKey: SeatAssignmentKey): String =
        "${seatKey.leg.displayName} · ${deck(seatKey.deck)} · Asiento ${seatKey.seatNumber}"

    fun seat(seatKey: SeatAssignmentKey): String {
        val base = "Interno ${seatKey.internalNumber} · ${deck(seatKey.deck)} · Asiento ${seatKey.seatNumber}"
        // Only the return leg is added to the label, so outbound seats show no leg at all.
        return if (seatKey.leg == JourneyLeg.RETURN) {
            "$base · ${JourneyLeg.RETURN.displayName}"
        } else {
            base
        }
    }

    fun compact(seatKey: SeatAssignmentKey): String {
        // Uses shorter deck words, so upper seat 12 on the return leg reads "Alta 12 · " followed
        // by the return leg's display name.
        val deckLabel = if (seatKey.deck == SelectedDeck.UPPER) "Alta" else "Baja"
        val base = "$deckLabel ${seatKey.seatNumber}"
        return if (seatKey.leg == JourneyLeg.RETURN) {
            "$base · ${JourneyLeg.RETURN.displayName}"
        } else {
            base
        }
    }
}
