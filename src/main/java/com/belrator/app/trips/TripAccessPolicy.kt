package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole

/**
 * Pure trip access policy. The Owner/Admin regime is total and ignores grants;
 * a Seller sees a trip only through an account grant and is additionally
 * confined by its capabilities.
 */
object TripAccessPolicy {

    /** Aviso para quien edita un viaje cerrado (rendido o aprobado). */
    const val CLOSED_EDITOR_BODY: String =
        "El viaje ya está rendido o aprobado: sus registros quedaron cerrados. Para corregir algo, primero hay que reabrirlo."

    /** Trip statuses that mark a trip complete: settled or approved. */
    private val CLOSED_STATUSES: Set<TripStatus> = setOf(TripStatus.SETTLED, TripStatus.APPROVED)

    /** True when [status] marks the trip complete (settled or approved). */
    fun isClosed(status: TripStatus): Boolean = status in CLOSED_STATUSES

    /**
     * The only capabilities open on an archived trip, and only to Owner/Admin
     * (grants ignored): viewing the trip and its passengers. Every write
     * capability stays closed.
     */
    private val ARCHIVED_CONSULT_CAPABILITIES: Set<TripCapability> =
        setOf(TripCapability.VIEW_TRIP, TripCapability.VIEW_PASSENGERS)

    /**
     * Operating capabilities denied on a CLOSED trip for EVERY role
     * (Owner/Admin included): sell, collect payments, expenses, cash and
     * settlement submission.
     */
    private val CLOSED_TRIP_LOCKED_CAPABILITIES: Set<TripCapability> = setOf(
        TripCapability.SELL_RESERVE,
        TripCapability.COLLECT_PAYMENTS,
        TripCapability.REGISTER_EXPENSES,
        TripCapability.MANAGE_CASH,
        TripCapability.SUBMIT_SETTLEMENT,
    )

    /** Owner/Admin creates, edits and deletes Trips and manages grants. */
    fun isStructuralEditor(role: UserRole): Boolean =
        role == UserRole.OWNER || role == UserRole.ADMIN

    /** A trip is closed when its status is settled or approved. */
    fun isClosed(trip: Trip): Boolean = isClosed(trip.status)

    /**
     * The first grant matching the account wins, so any later grant for the same account is
     * ignored. No grant gives null, which callers treat like an empty grant.
     */
    fun grantFor(trip: Trip, accountId: String): TripAccountGrant? =
        trip.accountGrants.firstOrNull { it.accountId == accountId }

    /**
     * The effective capability set once the sell → seat-map implication is
     * applied: a holder with `SELL_RESERVE` also gets `OPEN_SEAT_MAP`. Closed-trip
     * locks still win via [hasCapability]'s guard, which runs before this
     * expansion.
     */
    fun effectiveCapabilities(capabilities: Set<TripCapability>): Set<TripCapability> =
        if (TripCapability.SELL_RESERVE in capabilities) {
            // For example, {SELL_RESERVE} becomes {SELL_RESERVE, OPEN_SEAT_MAP}. A set that
            // already holds OPEN_SEAT_MAP keeps the same contents.
            capabilities + TripCapability.OPEN_SEAT_MAP
        } else {
            capabilities
        }

    /**
     * True when [capabilities] carry `SELL_RESERVE` without an explicit
     * `OPEN_SEAT_MAP` — the combination whose `OPEN_SEAT_MAP` is implied by
     * the sell → seat-map implication alone.
     */
    fun isSeatMapImpliedBySale(capabilities: Set<TripCapability>): Boolean =
        TripCapability.SELL_RESERVE in capabilities &&
            TripCapability.OPEN_SEAT_MAP !in capabilities

    /**
     * Does this actor see the trip at all? An ARCHIVED trip is Owner/Admin-only
     * (grants ignored). Otherwise structural editors see every non-archived
     * trip; anyone else sees only an open trip that grants their account at
     * least one capability.
     */
    fun canView(trip: Trip, role: UserRole, accountId: String): Boolean {
        // The archive check must come first so a grantee is turned away from an archived trip even
        // with a non-empty grant.
        if (trip.archived) return isStructuralEditor(role)
        if (isStructuralEditor(role)) return true
        // A closed trip (settled or approved) never reaches a plain grantee.
        if (isClosed(trip)) return false
        // A missing grant gives null and `== true` turns that into false, so no grant and an empty
        // grant both hide the trip.
        return grantFor(trip, accountId)?.capabilities?.isNotEmpty() == true
    }

    /**
     * Authorization gate for one capability. On an ARCHIVED trip only
     * Owner/Admin hold anything, and only the consult pair (view trip, view
     * passengers). On a CLOSED trip the operating capabilities
     * ([CLOSED_TRIP_LOCKED_CAPABILITIES]) are denied to every role; a structural
     * editor keeps the rest, a grantee gets nothing. Otherwise a structural
     * editor holds everything, and a grantee needs a non-empty grant: it always
     * has `VIEW_TRIP`, and any other capability must be in its effective set.
     */
    fun hasCapability(
        trip: Trip,
        role: UserRole,
        accountId: String,
        capability: TripCapability,
    ): Boolean {
        // This must run before the editor shortcut below. Otherwise Owner/Admin would hold write
        // capabilities on an archived trip.
        if (trip.archived) return capability in ARCHIVED_CONSULT_CAPABILITIES && isStructuralEditor(role)
        // Closed-trip lock wins for every role, Owner/Admin included: these
        // operating capabilities are denied outright, regardless of grants.
        if (isClosed(trip) && capability in CLOSED_TRIP_LOCKED_CAPABILITIES) return false
        // This stays after the closed-trip lock so editors cannot bypass it.
        if (isStructuralEditor(role)) return true
        // Any capability on a closed trip is denied to a grantee.
        if (isClosed(trip)) return false
        val capabilities = grantFor(trip, accountId)?.capabilities ?: emptySet()
        if (capabilities.isEmpty()) return false
        // Any non-empty grant carries the view floor.
        if (capability == TripCapability.VIEW_TRIP) return true
        // A grant of {SELL_RESERVE} asked for OPEN_SEAT_MAP answers true through the implication.
        return capability in effectiveCapabilities(capabilities)
    }

    /** The list a Seller sees: only granted trips, Owner/Admin see all. */
    fun visibleTrips(trips: List<Trip>, role: UserRole, accountId: String): List<Trip> =
        trips.filter { canView(it, role, accountId) }
}
