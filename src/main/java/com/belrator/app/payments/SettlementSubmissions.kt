package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

/**
 * El empleado declara el efectivo de un viaje. La rendición es una declaración, no un movimiento
 * de saldo: no descuenta de nada.
 */
object SettlementSubmissions {

    /**
     * La rendición vigente de [accountId] en el viaje [tripId]. Una rendición corregida
     * **reemplaza** a la anterior, no se suma.
     */
    fun latest(
        submissions: List<SettlementSubmission>,
        tripId: String,
        accountId: String
    ): SettlementSubmission? = submissions.lastOrNull {
        // Picks the last match, so list order decides. A later correction wins over earlier
        // entries, which are kept.
        it.tripId == tripId && it.accountId == accountId
    }

    /** La vigente de cada cuenta en el viaje, indexada por id de cuenta. */
    fun latestByAccount(
        submissions: List<SettlementSubmission>,
        tripId: String
    ): Map<String, SettlementSubmission> = submissions
        .filter { it.tripId == tripId }
        .associateBy { it.accountId }

    /**
     * Cuánto declaró de más (positivo) o de menos (negativo) respecto de lo que se le calculó en la
     * vuelta.
     */
    fun difference(submission: SettlementSubmission, line: SettlementLine?): Long =
        submission.declaredCash - (line?.cashToHandOver ?: 0L)

    /**
     * @param nowMillis cuándo rindió. La decide afuera quien llama.
     */
    fun submit(
        submissions: List<SettlementSubmission>,
        trip: Trip,
        role: UserRole,
        accountId: String,
        canSubmitSettlement: Boolean,
        declaredCash: Long,
        note: String,
        nowMillis: Long = 0L
    ): SettlementSubmissionResult {
        // Compuertas en este orden: rol estructural, permiso, estado del viaje y monto.
        if (TripAccessPolicy.isStructuralEditor(role)) {
            // This check runs before the permission check, so the Manager and Administrators get
            // the structural reason even when they lack the flag.
            return SettlementSubmissionResult.Denied(SettlementSubmissionDenial.STRUCTURAL_ROLE)
        }
        if (!canSubmitSettlement) {
            return SettlementSubmissionResult.Denied(SettlementSubmissionDenial.NOT_AUTHORIZED)
        }
        // An archived trip is rejected whatever isClosed returns.
        if (trip.archived || TripAccessPolicy.isClosed(trip)) {
            return SettlementSubmissionResult.Denied(SettlementSubmissionDenial.TRIP_CLOSED)
        }
        // Zero passes this check, so declaring no cash at all is allowed.
        if (declaredCash < 0) {
            return SettlementSubmissionResult.Denied(SettlementSubmissionDenial.INVALID_AMOUNT)
        }

        // The note is trimmed. nowMillis is stored as given, and the default 0 means "no date".
        val submission = SettlementSubmission(
            tripId = trip.id,
            accountId = accountId,
            declaredCash = declaredCash,
            note = note.trim(),
            atMillis = nowMillis
        )
        // The new submission is appended at the end, so latest and latestByAccount treat it as
        // current.
        return SettlementSubmissionResult.Applied(submissions + submission, submission)
    }
}
