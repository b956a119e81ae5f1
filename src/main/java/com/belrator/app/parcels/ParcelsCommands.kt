/*
 * Wraps each ParcelLedger operation as a deferred function from the current parcel list to a
 * ParcelsOutcome. Permissions, trip state and time are captured when the command is built, and the
 * list arrives later from the caller. A successful result keeps only the new list and drops the
 * affected parcel. A denial returns the untouched input list with its reason, so applied is false.
 */
package com.belrator.app.parcels

import com.belrator.app.dashboard.UserRole
import com.belrator.app.seatmap.PaymentMethod

/** Cada comando = `{ current -> Outcome }`. */
object ParcelsCommands {

    /**
     * The permission flag and closed-trip state are frozen here and are not re-read when the list
     * is applied; ParcelLedger.register evaluates both.
     */
    fun register(
        request: ParcelRequest,
        canRegister: Boolean,
        tripClosed: Boolean,
        nowMillis: Long,
    ): (List<TripParcel>) -> ParcelsOutcome = { current ->
        when (val r = ParcelLedger.register(current, request, canRegister, tripClosed, nowMillis)) {
            is ParcelResult.Applied -> ParcelsOutcome(r.parcels)
            is ParcelResult.Denied -> ParcelsOutcome(current, r.reason)
        }
    }

    /**
     * Both canVoidAny and canVoidOwn are forwarded with actorAccountId, so ParcelLedger.void
     * decides between voiding any parcel and voiding only the actor's own.
     */
    fun void(
        parcelId: String,
        reason: String,
        actorAccountId: String,
        canVoidAny: Boolean,
        canVoidOwn: Boolean,
        tripClosed: Boolean,
        nowMillis: Long,
    ): (List<TripParcel>) -> ParcelsOutcome = { current ->
        when (val r = ParcelLedger.void(current, parcelId, reason, actorAccountId, canVoidAny, canVoidOwn, tripClosed, nowMillis)) {
            is ParcelResult.Applied -> ParcelsOutcome(r.parcels)
            is ParcelResult.Denied -> ParcelsOutcome(current, r.reason)
        }
    }

    /**
     * Collecting is gated by the same canRegister flag used for registration, which is passed
     * through unchanged.
     */
    fun collect(
        parcelId: String,
        amount: Long,
        method: PaymentMethod,
        actorAccountId: String,
        canRegister: Boolean,
        tripClosed: Boolean,
        nowMillis: Long,
        receiptId: String = "",
    ): (List<TripParcel>) -> ParcelsOutcome = { current ->
        when (val r = ParcelLedger.collect(current, parcelId, amount, method, actorAccountId, canRegister, tripClosed, nowMillis, receiptId)) {
            is ParcelResult.Applied -> ParcelsOutcome(r.parcels)
            is ParcelResult.Denied -> ParcelsOutcome(current, r.reason)
        }
    }

    /**
     * The confirm flag and the actor's role go to ParcelLedger.review as they are, so any
     * role-based checks happen there.
     */
    fun review(
        parcelId: String,
        confirm: Boolean,
        role: UserRole,
        actorAccountId: String,
        tripClosed: Boolean,
        nowMillis: Long,
    ): (List<TripParcel>) -> ParcelsOutcome = { current ->
        when (val r = ParcelLedger.review(current, parcelId, confirm, role, actorAccountId, tripClosed, nowMillis)) {
            is ParcelResult.Applied -> ParcelsOutcome(r.parcels)
            is ParcelResult.Denied -> ParcelsOutcome(current, r.reason)
        }
    }
}
