/*
 * Turns each DeckSpecDenial that DeckBuilder.validate can return into its Spanish message.
 */
package com.belrator.app.fleet

/** Los textos para cada motivo por el que se rechaza un piso. */
object DeckBuilderMessages {

    /**
     * The when covers all four enum constants with no else, so adding a constant forces a new
     * branch here.
     */
    fun text(denial: DeckSpecDenial): String = when (denial) {
        DeckSpecDenial.NO_SEATS ->
            "Poné al menos una fila en alguno de los dos pisos."
        DeckSpecDenial.INVALID_FIRST_SEAT ->
            "La primera butaca tiene que ser un número mayor a cero."
        DeckSpecDenial.OVERLAPPING_NUMBERS ->
            "Los dos pisos usan los mismos números de butaca. Dos butacas con el mismo número son dos ventas sobre la misma fila del libro de cobros."
        // The limit is read from DeckBuilder.MAX_ROWS, so the text follows that constant.
        DeckSpecDenial.TOO_MANY_ROWS ->
            "Son demasiadas filas para un micro: no puede tener más de ${DeckBuilder.MAX_ROWS} por piso."
    }
}
