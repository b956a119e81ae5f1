package com.belrator.app.fleet

/** Por qué se rechazan los datos de los pisos. */
enum class DeckSpecDenial {
    /**
     * Every value needs a matching text in DeckBuilderMessages.text.
     */
    NO_SEATS,
    INVALID_FIRST_SEAT,
    OVERLAPPING_NUMBERS,
    TOO_MANY_ROWS,
}
