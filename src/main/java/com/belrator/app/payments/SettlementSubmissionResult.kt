package com.belrator.app.payments

sealed interface SettlementSubmissionResult {

    /** [submission] es la rendición que este envío acaba de crear. */
    data class Applied(
        val submissions: List<SettlementSubmission>,
        val submission: SettlementSubmission
    ) : SettlementSubmissionResult

    /**
     * A denial returns no list, so the caller keeps the one it passed in.
     */
    data class Denied(val reason: SettlementSubmissionDenial) : SettlementSubmissionResult
}
