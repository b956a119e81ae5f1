package com.belrator.app

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.TripChanges
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripRemoval

import kotlin.Unit

// Persists only the changed trip documents; a deletion or a denial changes none here.
internal suspend fun saveTripChangesOf(
    company: CompanyRepository,
    trips: List<Trip>,
    removal: TripRemoval
): CloudResult<Unit> = company.saveTrips(
    TripChanges.between(
        trips,
        (removal as? TripRemoval.Archived)?.trips ?: trips
    )
)
