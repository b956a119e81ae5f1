/*
 * Clears the selected seat and its input error, but leaves the typed text as it was.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

internal class SelectionCleared(
    private val selectedKeyState: MutableState<String?>,
    private val typedErrorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedKeyState.value = null
        typedErrorState.value = null
    }
}
