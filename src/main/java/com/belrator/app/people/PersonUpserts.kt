package com.belrator.app.people

import com.belrator.app.seatmap.Passenger

/**
 * Folds a roster passenger into the people directory. [PersonRegistry.idFor] returns null when the
 * passenger's document yields no id; the directory is then returned untouched. A known id is replaced
 * only when a field actually changed, and a blank inbound boarding point or phone keeps the stored one.
 */
object PersonUpserts {

    /** Returns the updated directory plus the resulting person (null when no id can be derived). */
    fun fromPassenger(people: List<Person>, passenger: Passenger): PersonUpsert {
        val id = PersonRegistry.idFor(passenger.documentType, passenger.documentNumber)
            ?: return PersonUpsert(people, null)
        // Looked up before building the new person so a blank boarding point or phone falls back
        // to the stored value; null means the person is appended.
        val existing = PersonRegistry.byId(people, id)
        val updated = Person(
            id = id,
            documentType = passenger.documentType,
            documentNumber = passenger.documentNumber.trim(),
            lastName = passenger.lastName.trim(),
            firstName = passenger.firstName.trim(),
            boardingPoint = passenger.boardingPoint.trim().ifBlank { existing?.boardingPoint.orEmpty() },
            phone = passenger.phone.trim().ifBlank { existing?.phone.orEmpty() },
        )
        val next = when {
            existing == null -> people + updated
            // Data-class equality compares every field, so an unchanged person returns the same
            // list unchanged.
            existing == updated -> people
            else -> people.map { if (it.id == id) updated else it }
        }
        return PersonUpsert(next, updated)
    }
}
