package com.belrator.app.fleet

/**
 * Por qué el repositorio se negó a trabajar sobre el interno.
 */
enum class CoachDenial {
    /** El número interno ya lo tiene otro micro. */
    INTERNAL_TAKEN,

    /** La patente ya la tiene otro micro. */
    PLATE_TAKEN,

    /** Falta el número interno. */
    INTERNAL_REQUIRED,

    /** El diseño no numera ningún asiento. */
    NO_SEATS,

    /** El interno del que se quiso copiar el diseño ya no está. */
    SOURCE_NOT_FOUND,

    /** El interno ya no está. */
    NOT_FOUND,

    /** El diseño no es válido. */
    INVALID_LAYOUT,
}
