package com.belrator.app.attachments

sealed interface ReceiptReleaseResult {
    /**
     * `released`: quitados del teléfono. `kept`: lo que se quiso borrar pero
     * no se pudo — se listan para no presentar como completo un borrado
     * que no lo fue.
     */
    data class Applied(
        val archives: List<ReceiptArchiveEntry>,
        val released: List<String>,
        val kept: List<String> = emptyList(),
    ) : ReceiptReleaseResult

    /**
     * Returned when nothing was removed from the phone; `reason` names the rule or step that
     * stopped the release.
     */
    data class Denied(val reason: ReceiptReleaseDenial) : ReceiptReleaseResult
}
