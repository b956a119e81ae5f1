package com.belrator.app.pc

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult

/** Cierra la sesión elegida. */
private suspend fun closeWebSession(
    callFunction: suspend (String, Map<String, Any>) -> CloudResult<Map<*, *>>,
    session: WebSession,
    message: MutableState<String?>
) {
    val cerrado = callFunction("cerrarSesionWeb", mapOf("id" to session.id))
    // Only a denial is shown. On success, message is left as it was.
    if (cerrado is CloudResult.Denied) message.value = CloudMessages.text(cerrado.denial)
}
