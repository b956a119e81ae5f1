package com.belrator.app.people

import com.belrator.app.seatmap.PassengerDocumentType

/**
 * La ficha de una persona. Es la *identidad* sin el episodio: no dice nada de
 * ningún viaje, ni de un precio, ni de un asiento.
 */
data class Person(
    val id: String,
    val documentType: PassengerDocumentType,
    val documentNumber: String,
    val lastName: String,
    val firstName: String,
    val boardingPoint: String = "",
    val phone: String = ""
) {
    /** Apellido y nombre separados por coma, omitiendo los que están en blanco. */
    val fullName: String
        get() = listOf(lastName, firstName).filter { it.isNotBlank() }.joinToString(", ")
}
