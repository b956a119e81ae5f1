package com.belrator.app.trips

/**
 * Arreglo visual de nombres de lugar en mayúscula sostenida: cada palabra con
 * inicial mayúscula, salvo las partículas de [small] después de la primera.
 */
object PlaceNames {
    private val small = setOf("de", "del", "la", "las", "los", "el", "y", "e", "en")

    /** "SAN JUAN DE RIO DE JANEIRO" → "San Juan de Rio de Janeiro"; "LIMA" → "Lima". */
    fun display(raw: String): String =
        raw.trim()
            .split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .mapIndexed { index, word ->
                val lower = word.lowercase()
                // index > 0 keeps a leading particle capitalized: "DE LA PLATA" → "De la Plata".
                if (index > 0 && lower in small) lower
                else lower.replaceFirstChar { it.titlecase() }
            }
            .joinToString(" ")
}
