/*
 * Packages checkCode as a (String) -> Unit callback that forwards each entered code along with the
 * scope and state holders fixed when the object is built.
 */
package com.belrator.app

import androidx.compose.runtime.MutableState

import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CodePreview

import kotlinx.coroutines.CoroutineScope

internal class CheckCodeAction(
    private val uiScope: CoroutineScope,
    private val entryBusy: MutableState<Boolean>,
    private val entryError: MutableState<String?>,
    private val cloud: CloudSessionRepository,
    private val codePreview: MutableState<CodePreview?>,
) : (String) -> Unit {
    override fun invoke(code: String) {
        // checkCode receives the caller's own state objects, so any writes it makes reach the
        // caller directly.
        checkCode(uiScope, entryBusy, entryError, cloud, codePreview, code)
    }
}
