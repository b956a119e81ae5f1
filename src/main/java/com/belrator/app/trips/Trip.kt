/*
 * Immutable record of one trip; CoachNames builds each coach's naming key from its internalNumber
 * and plate.
 */
package com.belrator.app.trips

/**
 * The fields with defaults may be left out: no account grants, not archived, empty coachId,
 * coachVersion 0 and oneWay false.
 */
data class Trip(
    val id: String,
    val date: String,
    val time: String,
    val origin: String,
    val destination: String,
    val durationDays: Int,
    val internalNumber: String,
    val plate: String,
    val coordinator: String,
    val contractor: String,
    val contract: TripContract,
    val status: TripStatus,
    val accountGrants: List<TripAccountGrant> = emptyList(),
    val archived: Boolean = false,
    val coachId: String = "",
    val coachVersion: Int = 0,
    val oneWay: Boolean = false,
)
