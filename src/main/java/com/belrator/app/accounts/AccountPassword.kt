package com.belrator.app.accounts

import com.belrator.app.cloud.CloudDenial
import com.belrator.app.cloud.CloudMessages

object AccountPassword {
    const val MIN_LENGTH = 8

    /** Weak means blank, shorter than MIN_LENGTH code points, or lacking a digit or a letter. */
    fun isWeak(password: String): Boolean {
        // Counts code points: "abc1234😀" has 9 chars but 8 code points, so it meets the length
        // check.
        if (password.isBlank() || password.codePointCount(0, password.length) < MIN_LENGTH) return true
        val hasDigit = hasCodePoint(password) { Character.isDigit(it) }
        val hasLetter = hasCodePoint(password) { Character.isLetter(it) }
        return !hasDigit || !hasLetter
    }

    /** The rule in words, as the server states it when it refuses a weak password. */
    fun weakHint(): String = CloudMessages.text(CloudDenial.PASSWORD_WEAK)

    /** Iterates Unicode code points so astral emoji are never split in half. */
    private inline fun hasCodePoint(text: String, predicate: (Int) -> Boolean): Boolean {
        var index = 0
        while (index < text.length) {
            val codePoint = text.codePointAt(index)
            if (predicate(codePoint)) return true
            // Steps 1 or 2 chars so a surrogate pair is tested as one code point.
            index += Character.charCount(codePoint)
        }
        return false
    }
}
