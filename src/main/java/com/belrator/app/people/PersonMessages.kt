/*
 * Turns each reason for refusing to remove or edit a person's record into the user-facing Spanish
 * message, one per cause. Both overloads are exhaustive `when` expressions without `else`, so any
 * new constant added to either denial enum fails to compile until it gets a message here.
 */
package com.belrator.app.people

/**
 * Los textos con los que se explica un rechazo sobre las fichas. Un texto por
 * causa.
 */
object PersonMessages {

    fun text(denial: PersonRemovalDenial): String = when (denial) {
        PersonRemovalDenial.NOT_AUTHORIZED -> "Sólo el Gerente o un Administrador pueden borrar fichas del padrón."
        PersonRemovalDenial.NOT_FOUND -> "Esa ficha ya no está en el padrón."
    }

    fun text(denial: PersonEditDenial): String = when (denial) {
        PersonEditDenial.NOT_AUTHORIZED -> "Sólo el Gerente o un Administrador pueden corregir fichas del padrón."
        // Same wording as the removal overload's NOT_FOUND message.
        PersonEditDenial.NOT_FOUND -> "Esa ficha ya no está en el padrón."
        PersonEditDenial.DOCUMENT_REQUIRED -> "El documento es obligatorio: es lo que identifica a la persona."
        PersonEditDenial.NAME_REQUIRED -> "El apellido es obligatorio: sin él la ficha no se puede buscar ni reconocer al embarcar."
        PersonEditDenial.DOCUMENT_TAKEN -> "Ya hay otra ficha con ese documento. Si son la misma persona, hay que decidirlo mirando las dos fichas, no corrigiendo un número."
    }
}
