/*
 * Wraps a seat save for one trip as a suspend function object whose CloudResult comes straight
 * from CompanyRepository.saveSeats.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.MoneyWrite
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.trips.Trip

/**
 * Seat writes and money writes are passed through as given, and the trip id is taken from
 * selectedSeatMapTrip.
 */
internal class SeatSaveAction(
    private val company: CompanyRepository,
    private val selectedSeatMapTrip: Trip,
    private val writes: List<SeatWrite>,
    private val money: List<MoneyWrite>
) : suspend () -> CloudResult<Unit> {
    // No seats are removed here; the remaining saveSeats parameter keeps its default.
    override suspend operator fun invoke(): CloudResult<Unit> = company.saveSeats(
        tripId = selectedSeatMapTrip.id,
        writes = writes,
        removedSeatNumbers = emptyList(),
        moneyWrites = money
    )
}
