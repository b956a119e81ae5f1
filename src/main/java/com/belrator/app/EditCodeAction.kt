package com.belrator.app

import androidx.compose.runtime.MutableState

import com.belrator.app.cloud.CodePreview

/**
 * Holds only these two state holders and passes them to editCode on each call.
 */
internal class EditCodeAction(
    private val codePreviewDelegate: MutableState<CodePreview?>,
    private val entryErrorDelegate: MutableState<String?>,
) {
    operator fun invoke() {
        editCode(
            codePreviewDelegate = codePreviewDelegate,
            entryErrorDelegate = entryErrorDelegate,
        )
    }
}
