/*
 * Holds a person's names and document number from a scanned ID.
 */
package com.belrator.app.seatmap.dni

data class ScannedId(
    val lastName: String,
    val firstName: String,
    val documentNumber: String,
) {
    /**
     * Blank names are skipped, so ("Perez", "") with number 123 gives "Perez · DNI 123".
     */
    val label: String
        get() = listOf(lastName, firstName)
            .filter { it.isNotBlank() }
            .joinToString(", ") + " · DNI $documentNumber"
}
