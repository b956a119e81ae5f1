package com.belrator.app.seatmap.dni

/** Every way live scanning can end. */
sealed interface DniLiveResult {
    /**
     * Only produced when the barcode value parses into a ScannedId.
     */
    data class Read(val id: ScannedId) : DniLiveResult

    /** No code value, or a code that is not the back of a current Argentine ID. */
    data object NotADni : DniLiveResult

    /**
     * Also produced for failure codes that failureResult counts as cancellation.
     */
    data object Cancelled : DniLiveResult

    /** The scanner could not be started or failed. */
    data object Unavailable : DniLiveResult
}
