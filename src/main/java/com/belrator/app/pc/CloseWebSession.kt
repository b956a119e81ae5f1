package com.belrator.app.pc

import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult

/** Cierra la sesión elegida. */
internal suspend fun closeSession(
    callFunction: suspend (String, Map<String, Any>) -> CloudResult<Map<*, *>>,
    session: WebSession,
    onDone: (String) -> Unit,
) {
    val cerrado = callFunction("cerrarSesionWeb", mapOf("id" to session.id))
    // Only a denial is shown. On success, the message is left as it was.
    if (cerrado is CloudResult.Denied) onDone(CloudMessages.text(cerrado.denial))
}
