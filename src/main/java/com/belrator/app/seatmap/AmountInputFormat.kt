package com.belrator.app.seatmap

/**
 * Formats an amount as the operator types it: digits only, grouped in
 * thousands ("500", "1.500", "25.000").
 */
object AmountInputFormat {

    /** Upper bound on the number of digits kept from the input. */
    const val MAX_DIGITS = 12

    /** Keeps only digit characters from [raw], capped at [MAX_DIGITS] characters. */
    fun digitsOf(raw: String): String = raw.filter { it.isDigit() }.take(MAX_DIGITS)

    /**
     * Formats [digits] (cleaned again through [digitsOf]) as a display string
     * with a fixed "." thousands separator, independent of the device locale.
     */
    fun grouped(digits: String): String {
        val clean = digitsOf(digits)
        // Up to three digits need no separator.
        if (clean.length <= 3) return clean
        // Reversing makes groups of three start from the last digit: "25000" becomes "000.52" then
        // "25.000".
        return clean.reversed().chunked(3).joinToString(".").reversed()
    }
}
