package com.belrator.app.people

import com.belrator.app.seatmap.Passenger

/**
 * Lleva una ficha corregida a los pasajeros de una nómina.
 *
 * Se actualizan los pasajeros que remiten al id ANTERIOR de la ficha, y también
 * los que no tienen id pero cuyo documento anotado coincide con el de la ficha
 * corregida.
 */
object PersonEditLink {

    /**
     * Keys are kept and only values change. A passenger with a blank personId whose document
     * matches receives the new id, so later edits link by id.
     */
    fun <K> apply(
        roster: Map<K, Passenger>,
        previousId: String,
        person: Person
    ): Map<K, Passenger> =
        roster.mapValues { (_, passenger) ->
            val isLinked = passenger.personId == previousId ||
                (passenger.personId.isBlank() &&
                    PersonRegistry.identityOf(passenger) ==
                    PersonRegistry.identityOf(person.documentType, person.documentNumber))

            if (!isLinked) {
                passenger
            } else {
                passenger.copy(
                    lastName = person.lastName,
                    firstName = person.firstName,
                    documentType = person.documentType,
                    documentNumber = person.documentNumber,
                    personId = person.id
                )
            }
        }
}
