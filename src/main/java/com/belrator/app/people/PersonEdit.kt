package com.belrator.app.people

/**
 * El resultado de corregir una ficha.
 */
sealed interface PersonEdit {

    /**
     * La ficha quedó corregida.
     *
     * [person] es la ficha nueva; [people] es la nómina completa ya actualizada
     * y [previousId] el id con el que llegó la ficha.
     */
    data class Applied(
        val people: List<Person>,
        val person: Person,
        val previousId: String
    ) : PersonEdit

    /**
     * Rejected edit. Nothing in the roster changes, and the reason maps to exactly one text in
     * PersonMessages.
     */
    data class Denied(val reason: PersonEditDenial) : PersonEdit
}
