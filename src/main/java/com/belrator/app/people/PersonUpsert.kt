package com.belrator.app.people

/**
 * Resultado de un alta o actualización: el registro completo a persistir y el
 * registro de la persona tras la operación.
 */
data class PersonUpsert(
    val people: List<Person>,
    /** El registro tras la operación, o null si no lo hay. */
    val person: Person?,
) {
    /**
     * Empty string when there is no person, never null.
     */
    val personId: String get() = person?.id ?: ""
}
