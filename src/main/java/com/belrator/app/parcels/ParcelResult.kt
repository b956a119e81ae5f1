/*
 * Ledger result: updated list plus the affected parcel, or denial.
 */
package com.belrator.app.parcels

sealed interface ParcelResult {
    data class Applied(val parcels: List<TripParcel>, val parcel: TripParcel) : ParcelResult
    data class Denied(val reason: ParcelDenial) : ParcelResult
}
