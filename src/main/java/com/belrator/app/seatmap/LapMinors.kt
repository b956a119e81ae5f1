/*
 * Adds and removes lap infants on an adult Passenger, returning updated copies instead of changing
 * the given adult.
 */
package com.belrator.app.seatmap

object LapMinors {
    fun add(adult: Passenger, lastName: String, firstName: String, documentNumber: String): LapMinorAddition {
        val type = PassengerDocument.typeFor(documentNumber)
        val minor = LapMinor(
            lastName = PersonName.normalize(lastName),
            firstName = PersonName.normalize(firstName),
            documentType = type,
            documentNumber = PassengerDocument.clean(type, documentNumber)
        )
        // The number's validity is checked on the raw input, while blankness is checked on the
        // cleaned one; any failure returns Invalid and the adult stays unchanged.
        if (
            minor.lastName.isBlank() ||
            minor.firstName.isBlank() ||
            minor.documentNumber.isBlank() ||
            !PassengerDocument.isValid(type, documentNumber)
        ) return LapMinorAddition.Invalid

        return LapMinorAddition.Added(
            adult.copy(lapMinors = adult.lapMinors + minor),
            minor
        )
    }

    fun remove(adult: Passenger, index: Int): Passenger {
        // An out-of-range index returns the same adult untouched.
        if (index !in adult.lapMinors.indices) return adult
        return adult.copy(lapMinors = adult.lapMinors.filterIndexed { i, _ -> i != index })
    }
}
