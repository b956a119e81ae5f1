/*
 * Formats a build identifier for problem reports; for example, label("1.2", 7, true) gives
 * "Versión 1.2 (7) · Beta Debug".
 */
package com.belrator.app.accounts

/** Identificador estable de la compilación instalada, para reportes. */
object AppBuildStamp {
    fun channel(isDebug: Boolean): String =
        if (isDebug) "Beta Debug" else "Release"

    fun label(versionName: String, versionCode: Int, isDebug: Boolean): String =
        "Versión $versionName ($versionCode) · ${channel(isDebug)}"

    fun explanation(): String =
        "Si tenés que reportar un problema, incluí esta línea: identifica exactamente la compilación instalada en este teléfono."
}
