/*
 * Resolves each roster passenger to a person through PersonUpserts, keeps the roster's keys, and
 * returns the updated people list together with the relinked roster.
 */
package com.belrator.app.people

import com.belrator.app.seatmap.Passenger

/**
 * Links roster passenger maps to stable [Person.id] values, upserting people as needed.
 */
object PassengerPersonLink {
    fun <K : Any> link(
        people: List<Person>,
        roster: Map<K, Passenger>,
    ): RosterPersonLink<K> {
        var updatedPeople = people
        val linked = roster.mapValues { (_, passenger) ->
            val upsert = PersonUpserts.fromPassenger(updatedPeople, passenger)
            // Each upsert's list feeds the next one, so later passengers can match people that
            // were added for earlier ones.
            updatedPeople = upsert.people
            if (passenger.personId == upsert.personId) {
                passenger
            } else {
                passenger.copy(personId = upsert.personId)
            }
        }
        return RosterPersonLink(people = updatedPeople, roster = linked)
    }
}
