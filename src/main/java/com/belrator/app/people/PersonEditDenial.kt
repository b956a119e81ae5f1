package com.belrator.app.people

/**
 * Por qué se rechazó corregir una ficha.
 */
enum class PersonEditDenial {
    /** No es Gerente ni Administrador. */
    NOT_AUTHORIZED,

    /** La ficha que se quiere corregir ya no está en el padrón. */
    NOT_FOUND,

    /** Se dejó el documento vacío. */
    DOCUMENT_REQUIRED,

    /**
     * Se dejó el apellido vacío: sin el apellido la ficha no se puede buscar ni
     * reconocer al embarcar.
     */
    NAME_REQUIRED,

    /**
     * Ya hay otra ficha con ese documento. Si son la misma persona, eso se decide
     * mirando las dos fichas, no corrigiendo un número.
     */
    DOCUMENT_TAKEN
}
