/*
 * Decides which accounts may hold, grant and use trip access, and which screens an account may
 * open. Most checks first require a non-null ACTIVE account. Grant changes also require a
 * structural-editor actor and TripGrantEditor approval, and return the same trip unchanged when
 * refused. Per-trip checks pass the account's role and id to TripAccessPolicy, and canOpen
 * combines those results across the trip list with role checks for each screen.
 */
package com.belrator.app.accounts

import com.belrator.app.navigation.AppScreen
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripGrantEditor

object AccountTripAccess {
    fun canHoldTripAccess(account: AccountRecord?): Boolean =
        account != null && account.status == AccountStatus.ACTIVE

    /**
     * Only a non-null active account whose role is a structural editor can grant or revoke
     * capabilities; the later non-null assertions on actor rely on this check.
     */
    fun canAuthorizeTrips(actor: AccountRecord?): Boolean =
        actor != null &&
            actor.status == AccountStatus.ACTIVE &&
            TripAccessPolicy.isStructuralEditor(actor.role)

    fun authorizableAccounts(accounts: Iterable<AccountRecord>): List<AccountRecord> =
        AccountAuthorization.activeOperationalAccounts(accounts)

    fun canEditGrantOf(trip: Trip, targetAccountId: String, actor: AccountRecord?): Boolean =
        canAuthorizeTrips(actor) && TripGrantEditor.canEditGrant(trip, targetAccountId, actor!!.role)

    fun authorize(trip: Trip, target: AccountRecord, capabilities: Set<TripCapability>, actor: AccountRecord?): Trip =
        when {
            // An empty set means revoke, which skips the target's status and role checks, so
            // grants of inactive or non-operational accounts can still be cleared.
            capabilities.isEmpty() -> revoke(trip, target.id, actor)
            !canAuthorizeTrips(actor) || !canHoldTripAccess(target) -> trip
            // Grants go only to active targets whose role is in OPERATIONAL_ROLES; any other
            // target leaves the trip untouched.
            target.role !in AccountAuthorization.OPERATIONAL_ROLES -> trip
            !TripGrantEditor.canEditGrant(trip, target.id, actor!!.role) -> trip
            else -> TripGrantEditor.replaceCapabilities(trip, target.id, capabilities, actor.role)
        }

    fun revoke(trip: Trip, targetAccountId: String, actor: AccountRecord?): Trip =
        if (!canAuthorizeTrips(actor) || !TripGrantEditor.canEditGrant(trip, targetAccountId, actor!!.role)) {
            trip
        } else {
            TripGrantEditor.replaceCapabilities(trip, targetAccountId, emptySet(), actor.role)
        }

    fun canView(trip: Trip, account: AccountRecord?): Boolean =
        canHoldTripAccess(account) && TripAccessPolicy.canView(trip, account!!.role, account.id)

    /**
     * Tests every TripCapability entry one by one and keeps those the policy grants; an inactive
     * or null account gets an empty set.
     */
    fun capabilities(trip: Trip, account: AccountRecord?): Set<TripCapability> =
        if (!canHoldTripAccess(account)) emptySet() else TripCapability.entries
            .filter { TripAccessPolicy.hasCapability(trip, account!!.role, account.id, it) }
            .toSet()

    fun hasCapability(trip: Trip, account: AccountRecord?, capability: TripCapability): Boolean =
        canHoldTripAccess(account) && TripAccessPolicy.hasCapability(trip, account!!.role, account.id, capability)

    /**
     * The early status check returns an empty list without evaluating any trip.
     */
    fun visibleTrips(trips: List<Trip>, account: AccountRecord?): List<Trip> =
        if (!canHoldTripAccess(account)) emptyList() else trips.filter { canView(it, account) }

    fun hasAuthorizedTrips(trips: List<Trip>, account: AccountRecord?): Boolean =
        visibleTrips(trips, account).isNotEmpty()

    /**
     * Account, role and aggregate trip authorization remain separate:
     * trip capabilities do not unlock global administrative modules.
     */
    fun canOpen(screen: AppScreen, account: AccountRecord?, trips: List<Trip>): Boolean {
        // Computed once so that each screen branch short-circuits before the account is
        // dereferenced; when session is false, account may be null.
        val session = canHoldTripAccess(account)
        return when (screen) {
            // These screens are reachable without an active account.
            AppScreen.ROLE_SELECTION,
            AppScreen.ACCOUNT_ACTIVATION,
            -> true

            AppScreen.DASHBOARD,
            AppScreen.MY_ACCOUNT,
            -> session

            AppScreen.ACCOUNTS ->
                AccountAuthorization.canOpenAccountManagement(account)

            AppScreen.TRANSFERS ->
                session && TripAccessPolicy.isStructuralEditor(account!!.role)

            AppScreen.PEOPLE,
            AppScreen.FLEET,
            AppScreen.RECEIPTS,
            -> session && TripAccessPolicy.isStructuralEditor(account!!.role)

            // The screen opens if any trip grants either passenger capability; a single trip is
            // enough.
            AppScreen.TRIP_PASSENGERS ->
                session && trips.any {
                    TripAccessPolicy.hasCapability(it, account!!.role, account.id, TripCapability.VIEW_PASSENGERS) ||
                        TripAccessPolicy.hasCapability(it, account.role, account.id, TripCapability.EDIT_PASSENGERS)
                }

            AppScreen.TRIP_PAYMENTS ->
                session && trips.any {
                    TripAccessPolicy.hasCapability(it, account!!.role, account.id, TripCapability.COLLECT_PAYMENTS)
                }

            AppScreen.TRIP_EXPENSES ->
                session && trips.any {
                    // Because && binds tighter than ||, this reads as having REGISTER_EXPENSES, or
                    // (the trip is closed or archived and the role is a structural editor). For
                    // example, a structural editor with no expense grant qualifies through one
                    // archived trip.
                    TripAccessPolicy.hasCapability(it, account!!.role, account.id, TripCapability.REGISTER_EXPENSES) ||
                        (TripAccessPolicy.isClosed(it) || it.archived) && TripAccessPolicy.isStructuralEditor(account.role)
                }

            AppScreen.TRIP_TRANSFERS,
            AppScreen.TRIP_AUDIT,
            -> session && TripAccessPolicy.isStructuralEditor(account!!.role)

            // Structural editors always pass; other roles need COLLECT_PAYMENTS on at least one
            // trip.
            AppScreen.TRIP_PARCELS ->
                session && (
                    TripAccessPolicy.isStructuralEditor(account!!.role) ||
                        trips.any { TripAccessPolicy.hasCapability(it, account.role, account.id, TripCapability.COLLECT_PAYMENTS) }
                    )

            AppScreen.TRIP_CASH ->
                session && (
                    TripAccessPolicy.isStructuralEditor(account!!.role) ||
                        trips.any { TripAccessPolicy.hasCapability(it, account.role, account.id, TripCapability.MANAGE_CASH) }
                    )

            AppScreen.TRIP_SETTLEMENT ->
                session && (
                    TripAccessPolicy.isStructuralEditor(account!!.role) ||
                        trips.any {
                            TripAccessPolicy.hasCapability(it, account.role, account.id, TripCapability.SUBMIT_SETTLEMENT) ||
                                TripAccessPolicy.hasCapability(it, account.role, account.id, TripCapability.MANAGE_CASH)
                        }
                    )

            // Non-editors need at least one trip that canView accepts.
            AppScreen.TRIPS,
            AppScreen.SEAT_MAPS,
            -> session && (TripAccessPolicy.isStructuralEditor(account!!.role) || hasAuthorizedTrips(trips, account))
        }
    }
}
