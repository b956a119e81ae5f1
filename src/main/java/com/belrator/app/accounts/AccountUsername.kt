/*
 * Trims and lowercases usernames, then requires 3 to 24 letters, digits, dots, underscores or
 * hyphens.
 */
package com.belrator.app.accounts

object AccountUsername {
    fun normalize(raw: String): String = raw.trim().lowercase()

    fun isValid(normalized: String): Boolean = PATTERN.matches(normalized)

    private val PATTERN = Regex("[a-z0-9._-]{3,24}")
}
