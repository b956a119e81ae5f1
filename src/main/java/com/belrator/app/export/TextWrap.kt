package com.belrator.app.export

/**
 * Corte de texto en líneas que no pasen de un ancho dado.
 */
object TextWrap {
    /**
     * Parte por palabras y, si una sola no entra sola, por caracteres.
     */
    fun lines(text: String, maxWidth: Float, measure: (String) -> Float): List<String> {
        val out = mutableListOf<String>()
        var current = ""
        // Consecutive spaces leave empty pieces, which are dropped, so the original spacing is not
        // kept.
        for (word in text.split(' ').filter { it.isNotEmpty() }) {
            val candidate = if (current.isEmpty()) word else "$current $word"
            if (measure(candidate) <= maxWidth) {
                current = candidate
                continue
            }
            if (current.isNotEmpty()) out += current
            var rest = word
            // A word too wide on its own is cut into the longest prefix that fits, keeping at
            // least one character. The leftover stays open so the next word can join it.
            while (rest.length > 1 && measure(rest) > maxWidth) {
                // La palabra sola ya no entra: se corta por caracteres. Un solo
                // caracter que no entra queda como está.
                var cut = rest.length - 1
                while (cut > 1 && measure(rest.take(cut)) > maxWidth) cut--
                out += rest.take(cut)
                rest = rest.drop(cut)
            }
            current = rest
        }
        if (current.isNotEmpty()) out += current
        // Never returns an empty list: blank text gives one empty line.
        return out.ifEmpty { listOf("") }
    }
}
