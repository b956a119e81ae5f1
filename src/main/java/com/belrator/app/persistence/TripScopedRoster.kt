package com.belrator.app.persistence

import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey
import kotlin.comparisons.compareBy

/**
 * Filtering a roster keyed by [TripSeatAssignmentKey] down to a single
 * trip's `SeatAssignmentKey`-keyed map and back, and merging occupancy
 * and reservation into one per-trip view.
 */
object TripScopedRoster {

    /** Only the assignments belonging to [tripId], keyed by plain seat. */
    fun forTrip(
        allPassengers: Map<TripSeatAssignmentKey, Passenger>,
        tripId: String,
    ): Map<SeatAssignmentKey, Passenger> =
        allPassengers
            .filterKeys { it.tripId == tripId }
            .mapKeys { (tripKey, _) -> tripKey.seatKey }

    /**
     * Replaces only [tripId]'s assignments in [allPassengers] with
     * [updatedTripRoster], leaving every other trip completely untouched.
     * The inverse of [forTrip].
     */
    fun replaceForTrip(
        allPassengers: Map<TripSeatAssignmentKey, Passenger>,
        tripId: String,
        updatedTripRoster: Map<SeatAssignmentKey, Passenger>,
    ): Map<TripSeatAssignmentKey, Passenger> {
        // Drop all of this trip's keys first, so seats missing from updatedTripRoster vanish
        // instead of surviving from the old map.
        val others = allPassengers.filterKeys { it.tripId != tripId }
        // `+` lets the right side win on equal keys, but here none collide because others holds no
        // tripId entries.
        return others + updatedTripRoster.mapKeys { (seatKey, _) ->
            TripSeatAssignmentKey(tripId, seatKey)
        }
    }

    /**
     * Merges a trip's occupancy and reservation into one roster, occupancy
     * winning when a seat appears in both. Sorted by deck, then internal
     * number, then seat number.
     */
    fun entriesFor(
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        tripId: String,
    ): List<TripRosterEntry> {
        val occupancy = forTrip(passengerRoster, tripId)
        val reservations = forTrip(reservationRoster, tripId)

        val occupancyEntries = occupancy.map { (seatKey, passenger) ->
            TripRosterEntry(seatKey, TripRosterKind.OCCUPIED, passenger)
        }
        // A seat in both rosters appears once, as occupied; its reservation is dropped.
        val reservationEntries = reservations
            .filterKeys { it !in occupancy.keys }
            .map { (seatKey, passenger) ->
                TripRosterEntry(seatKey, TripRosterKind.RESERVED, passenger)
            }

        // Deck sorts by enum declaration order, so reordering the deck enum reorders this list.
        return (occupancyEntries + reservationEntries).sortedWith(
            compareBy({ it.seatKey.deck.ordinal }, { it.seatKey.internalNumber }, { it.seatKey.seatNumber })
        )
    }
}
