/*
 * Supplies the Spanish texts shown to the user when the stored local data is blocked: a title, an
 * explanation, an assurance and a next step. The functions taking a LocalAppStateBlockReason pick
 * their wording with an exhaustive when, so a new reason needs a branch in each.
 */
package com.belrator.app.persistence

object LocalAppStateMessages {
    fun title(reason: LocalAppStateBlockReason): String = when (reason) {
        LocalAppStateBlockReason.UNREADABLE -> "No se pueden abrir los datos de este teléfono"
        LocalAppStateBlockReason.FUTURE_FORMAT ->
            "Esta versión de la app es más vieja que tus datos"
    }

    fun explanation(reason: LocalAppStateBlockReason): String = when (reason) {
        LocalAppStateBlockReason.UNREADABLE ->
            "Los viajes, pasajeros, reservas y cobros guardados no se pueden leer con esta versión de la app."
        LocalAppStateBlockReason.FUTURE_FORMAT ->
            "Los datos guardados los escribió una versión más nueva de la app. Esta versión es más vieja que los datos y no sabe interpretarlos."
    }

    /**
     * Takes no reason: the same no-data-lost text is shown for every block reason.
     */
    fun assurance(): String =
        "No se borró ni se sobrescribió nada: la app no va a guardar encima de esos datos."

    fun nextStep(reason: LocalAppStateBlockReason): String = when (reason) {
        LocalAppStateBlockReason.UNREADABLE ->
            "Avisale al responsable del sistema antes de seguir usando la app."
        LocalAppStateBlockReason.FUTURE_FORMAT ->
            "Instalá de nuevo la versión más reciente de la app para volver a abrir estos datos."
    }
}
