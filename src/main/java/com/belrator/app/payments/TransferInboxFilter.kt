package com.belrator.app.payments

/**
 * Pure narrowing of a [TransferInboxSnapshot] to one trip, plus the per-trip list with its
 * pending and reviewed counts.
 */
object TransferInboxFilter {

    /**
     * Trips holding at least one pending (default) or reviewed transfer, each with its label and
     * per-half counts: trips with a pending transfer first, then by pending count, then by label.
     */
    fun trips(snapshot: TransferInboxSnapshot, reviewed: Boolean = false): List<TransferInboxTrip> {
        // The chosen half decides which trips are listed, while both counts always come from both
        // halves.
        val items = if (reviewed) snapshot.reviewed else snapshot.pending
        val ids = items.map { it.tripId }.distinct()
        val all = snapshot.pending + snapshot.reviewed
        return ids
            .map { id ->
                val item = all.first { it.tripId == id }
                TransferInboxTrip(
                    tripId = id,
                    tripLabel = item.tripLabel,
                    pending = snapshot.pending.count { it.tripId == id },
                    reviewed = snapshot.reviewed.count { it.tripId == id },
                )
            }
            .sortedWith(
                compareByDescending<TransferInboxTrip> { it.pending > 0 }
                    .thenByDescending { it.pending }
                    .thenBy { it.tripLabel },
            )
    }

    /** The snapshot narrowed to one trip; `null` returns the snapshot unchanged. */
    fun of(snapshot: TransferInboxSnapshot, tripId: String?): TransferInboxSnapshot {
        // A null trip id means no trip is selected, so every item stays.
        if (tripId == null) return snapshot
        return TransferInboxSnapshot(
            pending = snapshot.pending.filter { it.tripId == tripId },
            reviewed = snapshot.reviewed.filter { it.tripId == tripId },
        )
    }
}
