/*
 * Holds a lap infant's names and document, defaulting to DNI with an empty number.
 */
package com.belrator.app.seatmap

/**
 * Bebé en brazos asociado a un adulto concreto.
 */
data class LapMinor(
    val lastName: String,
    val firstName: String,
    val documentType: PassengerDocumentType = PassengerDocumentType.DNI,
    val documentNumber: String = ""
) {
    /**
     * Blank parts are dropped, so a lone name prints without a comma.
     */
    val fullName: String get() = listOf(lastName, firstName).filter { it.isNotBlank() }.joinToString(", ")
    val hasName: Boolean get() = lastName.isNotBlank() || firstName.isNotBlank()
}
