/*
 * Cleans up input for the renumber field on each edit.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

internal class TypedDigitsFilter(
    private val typedState: MutableState<String>,
    private val typedErrorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keeps only digits, and at most three of them; for example "a1b2345" becomes "123".
        typedState.value = value.filter(Char::isDigit).take(3)
        // Each edit clears any earlier error.
        typedErrorState.value = null
    }
}
