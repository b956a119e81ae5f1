package com.belrator.app

import com.belrator.app.cloud.CloudDenial
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.MoneyWrite
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.payments.SeatMoveResult
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.trips.Trip

/**
 * Only a SeatMoveResult.Moved is written; any other result writes nothing and is refused. Exactly
 * one event is sent, the one carried by the move result.
 */
internal class MoveSeatAction(
    private val company: CompanyRepository,
    private val current: Trip,
    private val from: SeatAssignmentKey,
    private val to: SeatAssignmentKey,
    private val before: SeatOccupant,
    private val after: SeatOccupant,
    private val result: SeatMoveResult,
    private val money: List<MoneyWrite>,
) {
    // Only called for a successful move, so the result is expected to be Moved.
    suspend operator fun invoke(): CloudResult<Unit> {
        val moved = result as? SeatMoveResult.Moved ?: return CloudResult.Denied(CloudDenial.NOT_AUTHORIZED)
        return company.moveSeat(
            tripId = current.id,
            sourceKey = from,
            targetKey = to,
            sourceData = before,
            targetData = after,
            events = listOf(moved.event),
            moneyWrites = money,
        )
    }
}
