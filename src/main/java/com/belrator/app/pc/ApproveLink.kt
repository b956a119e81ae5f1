package com.belrator.app.pc

import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult

/** Avisa al servidor que se acepta el vínculo. */
internal suspend fun sendLogin(
    callFunction: suspend (String, Map<String, Any>) -> CloudResult<Map<*, *>>,
    id: String,
    onDone: (String) -> Unit,
) {
    // Both outcomes go to onDone. Only the text differs, either the success text or the denial's
    // message.
    when (val aprobado = callFunction("aprobarVinculo", mapOf("id" to id))) {
        is CloudResult.Done -> onDone("Listo, ya entraste en la PC.")
        is CloudResult.Denied -> onDone(CloudMessages.text(aprobado.denial))
    }
}
