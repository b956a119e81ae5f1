package com.belrator.app.accounts

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult

/**
 * Pide el cambio de contraseña y deja los estados según el resultado: con confirmación y
 * campos vacíos cuando salió bien, con el motivo cuando lo negó la nube.
 */
internal suspend fun submitPasswordChange(
    onChangePassword: suspend (String, String, String) -> CloudResult<Unit>,
    current: MutableState<String>,
    password: MutableState<String>,
    confirmation: MutableState<String>,
    isError: MutableState<Boolean>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // The three fields are read once, before the call; edits made while it runs are wiped on
    // success.
    when (val result = onChangePassword(current.value, password.value, confirmation.value)) {
        is CloudResult.Done -> {
            isError.value = false
            message.value = "Contraseña actualizada. En tus otros teléfonos vas a tener que volver a entrar."
            // Fields are cleared only on success, so after a denial the typed values stay for a
            // retry.
            current.value = ""
            password.value = ""
            confirmation.value = ""
        }
        is CloudResult.Denied -> {
            isError.value = true
            message.value = CloudMessages.text(result.denial)
        }
    }
    // Runs after both Done and Denied, so the form is re-enabled whatever the cloud answered.
    busy.value = false
}
