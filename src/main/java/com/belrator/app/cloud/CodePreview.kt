package com.belrator.app.cloud

import com.belrator.app.dashboard.UserRole

/** Vista previa de un código antes de canjearlo. */
data class CodePreview(
    val companyName: String,
    val logoBase64: String?,
    val personName: String,
    val role: UserRole?,
) {
    /** Una línea legible sobre a quién da acceso, lista para mostrar. */
    val forWhom: String
        get() = listOfNotNull(
            personName.takeIf { it.isNotBlank() }?.let { "Para $it" },
            role?.displayName,
        ).joinToString(" · ")
}
