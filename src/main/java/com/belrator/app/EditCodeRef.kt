/*
 * Wraps editCode as a no-argument callback, passing the captured preview and error state holders
 * each time.
 */
package com.belrator.app

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CodePreview

internal class EditCodeRef(
    private val codePreview: MutableState<CodePreview?>,
    private val entryError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        editCode(codePreview, entryError)
    }
}
