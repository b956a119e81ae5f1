/*
 * Describes one pending work item for a trip and derives where tapping it leads and what it says.
 * target maps each kind to a screen, and text builds a count phrase prefixed by the trip label,
 * which shortText strips again. tripLabel defaults to tripId, so a line built without a label
 * shows the raw id.
 */
package com.belrator.app.dashboard

/** Un ítem de trabajo pendiente de un propósito concreto. */
data class PendingLine(val kind: PendingKind, val tripId: String, val count: Int, val tripLabel: String = tripId) {
    /**
     * Cash handovers open the trip cash, where they are confirmed.
     */
    val target: PendingTarget get() = when (kind) {
        PendingKind.PASSENGER_TRANSFERS -> PendingTarget.TRANSFERS_INBOX
        PendingKind.CASH_HANDOVERS -> PendingTarget.TRIP_CASH
        PendingKind.PARCEL_TRANSFERS -> PendingTarget.TRIP_PARCELS
        PendingKind.SETTLEMENTS_PRESENTED -> PendingTarget.TRIP_SETTLEMENT
        // Both settlement-status kinds open the trip summary.
        PendingKind.PENDING_SETTLEMENT,
        PendingKind.TO_APPROVE,
        -> PendingTarget.TRIP_SUMMARY
    }

    val text: String get() {
        val body = when (kind) {
            PendingKind.PASSENGER_TRANSFERS -> "${plural(count, "transferencia", "transferencias")} por verificar"
            PendingKind.CASH_HANDOVERS -> "${plural(count, "entrega de caja", "entregas de caja")} sin confirmar"
            PendingKind.PARCEL_TRANSFERS -> "${plural(count, "bulto", "bultos")} con transferencia sin verificar"
            PendingKind.SETTLEMENTS_PRESENTED -> plural(count, "rendición presentada", "rendiciones presentadas")
            // These two kinds ignore count because their text is a fixed status phrase.
            PendingKind.PENDING_SETTLEMENT -> "pendiente de rendición"
            PendingKind.TO_APPROVE -> "rendido, espera aprobación"
        }
        return "$tripLabel: $body"
    }

    /** Texto sin el prefijo del viaje. */
    val shortText: String get() = text.removePrefix("$tripLabel: ")

    /**
     * Only exactly 1 takes the singular, so count 0 gives "0 bultos" and count 1 gives "1 bulto".
     */
    private fun plural(n: Int, one: String, many: String) = "$n ${if (n == 1) one else many}"
}
