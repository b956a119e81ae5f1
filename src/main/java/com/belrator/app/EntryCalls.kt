package com.belrator.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CloudDenial
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CodePreview
import com.belrator.stubs.GoogleAccountChooser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks the person for a Google account and hands its ID token to [block]. Nothing chosen gives
 * GOOGLE_CANCELLED without calling [block].
 */
internal suspend fun withGoogle(context: Context, block: suspend (String) -> CloudResult<Unit>): CloudResult<Unit> {
    val idToken = GoogleAccountChooser.pick(context) ?: return CloudResult.Denied(CloudDenial.GOOGLE_CANCELLED)
    return block(idToken)
}

/** Looks the code up: its preview, or the reason it is refused in [entryError]. */
internal fun checkCode(
    uiScope: CoroutineScope,
    entryBusy: MutableState<Boolean>,
    entryError: MutableState<String?>,
    cloud: CloudSessionRepository,
    codePreview: MutableState<CodePreview?>,
    code: String,
) {
    entryBusy.value = true
    entryError.value = null
    uiScope.launch {
        when (val result = cloud.lookUpCode(code.trim())) {
            is CloudResult.Done -> codePreview.value = result.value
            is CloudResult.Denied -> entryError.value = CloudMessages.text(result.denial)
        }
        entryBusy.value = false
    }
}

/** Back to typing the code: the preview and the error go. */
internal fun editCode(codePreview: MutableState<CodePreview?>, entryError: MutableState<String?>) {
    codePreview.value = null
    entryError.value = null
}

/** Runs one sign-in or redemption step with [entryBusy] on; a refusal lands in [entryError]. */
internal fun runEntryStep(
    uiScope: CoroutineScope,
    entryBusy: MutableState<Boolean>,
    entryError: MutableState<String?>,
    step: suspend () -> CloudResult<*>,
) {
    entryBusy.value = true
    entryError.value = null
    uiScope.launch {
        val result = step()
        if (result is CloudResult.Denied) entryError.value = CloudMessages.text(result.denial)
        entryBusy.value = false
    }
}
