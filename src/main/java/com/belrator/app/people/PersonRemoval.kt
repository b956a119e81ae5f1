package com.belrator.app.people

/** Result of removing a person from the registry. */
sealed interface PersonRemoval {
    /**
     * people drops every entry with the removed person's id.
     */
    data class Applied(
        val people: List<Person>,
        val removed: Person,
    ) : PersonRemoval

    data class Denied(val reason: PersonRemovalDenial) : PersonRemoval
}
