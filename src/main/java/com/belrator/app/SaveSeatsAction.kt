/*
 * Sends one seat-map save for a trip to CompanyRepository.saveSeats: the trip id, the seat writes,
 * the events taken from the change, the money writes, optional person writes and the current clock
 * time.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.MoneyWrite
import com.belrator.app.cloud.PersonWrite
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.seatmap.SeatsChange
import com.belrator.app.time.AppClock
import com.belrator.app.trips.Trip

/**
 * When the caller gives no person writes, people defaults to an empty list.
 */
internal class SaveSeatsAction(
    private val company: CompanyRepository,
    private val selectedSeatMapTrip: Trip,
    private val writes: List<SeatWrite>,
    private val change: SeatsChange,
    private val money: List<MoneyWrite>,
    private val appClock: AppClock,
    private val people: List<PersonWrite> = emptyList(),
) {
    /**
     * The clock is read when invoke runs, not at construction, so the timestamp is the moment of
     * the save. Only change.events is taken from change.
     */
    suspend operator fun invoke(): CloudResult<Unit> = company.saveSeats(
        tripId = selectedSeatMapTrip.id,
        writes = writes,
        events = change.events,
        moneyWrites = money,
        nowEpochMillis = appClock.now(),
        people = people,
    )
}
