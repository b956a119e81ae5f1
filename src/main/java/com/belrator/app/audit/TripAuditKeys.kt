package com.belrator.app.audit

/**
 * Claves estables y únicas de los eventos auditables.
 *
 * La clave base sale de la categoría, el instante, el título y el detail del
 * evento. Si varias entradas coinciden en la clave base, las repetidas se
 * numeran con "#n" en orden de aparición.
 */
object TripAuditKeys {

    /** Una clave por entrada, en el mismo orden de entrada. */
    fun of(entries: List<TripAuditEntry>): List<String> {
        val seenKeys = HashSet<String>()
        val occurrence = HashMap<String, Int>()
        return entries.map { entry ->
            val base = "${entry.category.name}-${entry.atMillis}-${entry.title}-${entry.detail}"
            // Resumes from the last number used for this base, so repeats do not rescan from 1.
            var n = occurrence.getOrDefault(base, 1)
            var candidate = base
            // Three identical entries give base, base#2, base#3; a "#n" already used by another
            // entry is skipped.
            while (!seenKeys.add(candidate)) candidate = "$base#${++n}"
            occurrence[base] = n
            candidate
        }
    }
}
