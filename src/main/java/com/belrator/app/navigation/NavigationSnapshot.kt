package com.belrator.app.navigation

/**
 * The defaults are the zero state: every screen hidden and no trip selected.
 */
data class NavigationSnapshot(
    val showAccounts: Boolean = false,
    val showMyAccount: Boolean = false,
    val showTransfers: Boolean = false,
    val showPeople: Boolean = false,
    val showFleet: Boolean = false,
    val showReceipts: Boolean = false,
    val showPassengers: Boolean = false,
    val showPayments: Boolean = false,
    val showExpenses: Boolean = false,
    val showSettlement: Boolean = false,
    val showSeatMaps: Boolean = false,
    val showTrips: Boolean = false,
    val showCash: Boolean = false,
    val showTripTransfers: Boolean = false,
    val showParcels: Boolean = false,
    val showAudit: Boolean = false,
    val selectedTripId: String? = null,
    val contextualTripId: String? = null
) {
    /**
     * Returns a copy in which flags whose permission has been revoked are forced to false.
     * Only the accounts and my-account flags depend on a permission here; every other flag
     * is kept as it is.
     */
    fun permittedFor(
        canOpenAccounts: Boolean,
        canOpenMyAccount: Boolean
    ): NavigationSnapshot = copy(
        showAccounts = showAccounts && canOpenAccounts,
        showMyAccount = showMyAccount && canOpenMyAccount
    )

    /** String encoding: one '0'/'1' per flag, then the two trip ids, separated by '|'. */
    fun encode(): String = buildString {
        // Flag positions are the stored format and decode reads them by the same index, so new
        // flags can only be appended at the end. Example: only trips on and selected id "t1" gives
        // "0000000000010000|t1|".
        append(if (showAccounts) '1' else '0')
        append(if (showMyAccount) '1' else '0')
        append(if (showTransfers) '1' else '0')
        append(if (showPeople) '1' else '0')
        append(if (showFleet) '1' else '0')
        append(if (showReceipts) '1' else '0')
        append(if (showPassengers) '1' else '0')
        append(if (showPayments) '1' else '0')
        append(if (showExpenses) '1' else '0')
        append(if (showSettlement) '1' else '0')
        append(if (showSeatMaps) '1' else '0')
        append(if (showTrips) '1' else '0')
        append(if (showCash) '1' else '0')
        append(if (showTripTransfers) '1' else '0')
        append(if (showParcels) '1' else '0')
        append(if (showAudit) '1' else '0')
        append('|')
        // A null id is written as empty, and decode turns empty or blank back into null, so a
        // blank id never survives a round trip.
        append(selectedTripId ?: "")
        append('|')
        append(contextualTripId ?: "")
    }

    companion object {
        /** Number of boolean flags that [encode] emits. */
        const val FLAG_COUNT = 16

        /** Flag count of the older layout, also accepted by [decode]. */
        private const val LEGACY_FLAG_COUNT = 12

        /** Returns null for any stale/corrupted/foreign payload (caller falls back to zero state). */
        fun decode(serialized: String): NavigationSnapshot? {
            // Trip ids are written unescaped, so an id containing '|' splits into more than three
            // parts and the whole payload is rejected.
            val parts = serialized.split('|')
            if (parts.size != 3) return null
            val bools = parts[0]
            // Accept the current layout or the older, shorter one; flags missing from the
            // end of a shorter payload decode as off.
            if (bools.length != FLAG_COUNT && bools.length != LEGACY_FLAG_COUNT) return null
            // Any character other than '0' or '1' rejects the payload rather than reading as off.
            if (bools.any { it != '0' && it != '1' }) return null
            // A 12-flag payload has no cash, trip-transfer, parcel or audit flags, and this guard
            // reads those as off instead of indexing past the end.
            fun on(index: Int): Boolean = index < bools.length && bools[index] == '1'
            return NavigationSnapshot(
                showAccounts = on(0),
                showMyAccount = on(1),
                showTransfers = on(2),
                showPeople = on(3),
                showFleet = on(4),
                showReceipts = on(5),
                showPassengers = on(6),
                showPayments = on(7),
                showExpenses = on(8),
                showSettlement = on(9),
                showSeatMaps = on(10),
                showTrips = on(11),
                showCash = on(12),
                showTripTransfers = on(13),
                showParcels = on(14),
                showAudit = on(15),
                selectedTripId = parts[1].takeUnless { it.isBlank() },
                contextualTripId = parts[2].takeUnless { it.isBlank() }
            )
        }
    }
}
