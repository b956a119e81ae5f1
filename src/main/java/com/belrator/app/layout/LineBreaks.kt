package com.belrator.app.layout

/**
 * Evita que las frases se partan en renglones: cambia los espacios por NON-BREAKING SPACE
 * (U+00A0), de modo que el wrap de línea no encuentra dónde cortar dentro de una frase.
 */
object LineBreaks {
    /**
     * Pega cada frase por separado y preserva los separadores estructurales " · ", que
     * siguen siendo puntos de corte posibles entre frases.
     */
    fun keepPhrasesTogether(text: String): String {
        val structural = " · "
        // "Pago total · En efectivo" keeps its " · " break point, and each side is joined with
        // U+00A0.
        return text.split(structural).joinToString(structural) { chunk -> glue(chunk) }
    }

    /** U+00A0: el wrap no parte por este espacio. */
    private const val NO_BREAK_SPACE = '\u00A0'

    /**
     * Only U+0020 is replaced; tabs stay breakable.
     */
    fun glue(text: String): String = text.replace(' ', NO_BREAK_SPACE)
}
