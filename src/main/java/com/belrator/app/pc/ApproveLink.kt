package com.belrator.app.pc

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult

/** Avisa al servidor que se acepta el vínculo. */
private suspend fun approveLink(
    callFunction: suspend (String, Map<String, Any>) -> CloudResult<Map<*, *>>,
    id: String,
    busy: MutableState<Boolean>,
    request: MutableState<PhoneRequest?>,
    message: MutableState<String?>
) {
    // Both outcomes pass busy, request and message to finished. Only the text differs, either the
    // success text or the denial's message.
    when (val aprobado = callFunction("aprobarVinculo", mapOf("id" to id))) {
        is CloudResult.Done -> finished(busy, request, message, "Listo, ya entraste en la PC.")
        is CloudResult.Denied -> finished(busy, request, message, CloudMessages.text(aprobado.denial))
    }
}
