/*
 * Builds a code preview from a raw document map, trimming text and ignoring values that are not
 * strings.
 */
package com.belrator.app.cloud

object CodePreviews {
    fun of(data: Map<*, *>): CodePreview {
        // Blank name parts are dropped, so " X " and "" give "X".
        val name = listOfNotNull(data["nombre"] as? String, data["apellido"] as? String)
            .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
            .joinToString(" ")
        return CodePreview(
            companyName = (data["empresa"] as? String)?.trim().orEmpty(),
            logoBase64 = (data["logo"] as? String)?.takeUnless { it.isBlank() },
            personName = name,
            role = CloudAccounts.roleOf(data["rol"] as? String),
        )
    }
}
