/*
 * Holds the two Compose state holders that editCode takes and passes those same objects on to it
 * each time invoke() runs.
 */
package com.belrator.app

import androidx.compose.runtime.MutableState

import com.belrator.app.cloud.CodePreview

internal class EditCodeAction(
    private val codePreview: MutableState<CodePreview?>,
    private val entryError: MutableState<String?>,
) {
    operator fun invoke() {
        editCode(
            codePreview = codePreview,
            entryError = entryError,
        )
    }
}
