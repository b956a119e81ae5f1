package com.belrator.app.seatmap.dni

/**
 * Parses the **PDF417 barcode on the back of a modern Argentine national ID**.
 *
 * The decoded raw value is a list of fields separated by `@`:
 *  - index 1 — **LAST name**, before index 2 — FIRST name.
 *  - index 4 — holder's national document number.
 */
object ArgentineIdBarcode {

    private const val SEPARATOR = '@'
    private const val MIN_FIELDS = 8

    private const val LAST_NAME = 1
    private const val FIRST_NAME = 2
    private const val DOCUMENT = 4

    /** 7 or 8 digits. */
    private val DOCUMENT_LENGTH = 7..8

    /** Null for anything that is not this ID layout. */
    fun parse(raw: String): ScannedId? {
        val fields = raw.trim().split(SEPARATOR)
        // Under eight fields is not this layout, and the check also keeps the index 4 read in
        // range.
        if (fields.size < MIN_FIELDS) return null

        // Non-digits in the field are dropped before the length check.
        val document = fields[DOCUMENT].filter(Char::isDigit)
        if (document.length !in DOCUMENT_LENGTH) return null
        // An all-zero document number is not a real document.
        if (document.all { it == '0' }) return null

        val lastName = clean(fields[LAST_NAME])
        val firstName = clean(fields[FIRST_NAME])
        // Only the last name is required, so an empty first name still yields a result.
        if (lastName.isEmpty()) return null

        return ScannedId(lastName, firstName, document)
    }

    /** Keeps letters (accents included), whitespace, apostrophes and hyphens,
     *  and collapses runs of whitespace into one space. */
    private fun clean(field: String): String =
        field
            .filter { it.isLetter() || it.isWhitespace() || it == '\'' || it == '-' }
            .trim()
            .replace(Regex("\\s+"), " ")
}
