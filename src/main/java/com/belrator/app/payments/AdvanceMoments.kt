package com.belrator.app.payments

import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Recovers the moment an advance became due from the seat's persisted
 * reserved/sold [SeatEvent]s, and writes it to [PaymentRecord.atMillis] when
 * that field is still 0.
 *
 * The Nth advance of a seat is bounded by the seat's assignment closures:
 *  - **N = 1**: it starts at `Long.MIN_VALUE`.
 *  - **N ≥ 2**: it starts at the moment of closure N−1. If that moment is
 *    missing, no moment is returned.
 *  - It ends at the moment of closure N, or at `Long.MAX_VALUE` if the seat
 *    has no Nth closure. If closure N has no moment, no moment is returned.
 *
 * The recovered moment is the earliest reserved/sold event inside that window.
 */
object AdvanceMoments {

  /** The events that signal a seat leaving “available”. */
  private val STARTS = setOf(SeatEventKind.SOLD, SeatEventKind.RESERVED)

  /**
   * Fills the `atMillis` that is missing from the advances of one seat.
   * Records that already carry a moment, or whose moment cannot be resolved,
   * are returned unchanged.
   *
   * @param history records of the seat (advances and counter-entries).
   * @param tripId trip the advances must belong to.
   * @param seatKey seat the advances must belong to.
   * @param seatEvents every event of the seat.
   * @param closures assignment closures that bound each advance's window.
   */
  fun stamp(
    history: List<PaymentRecord>,
    tripId: String,
    seatKey: SeatAssignmentKey,
    seatEvents: List<SeatEvent>,
    closures: List<SeatAssignmentClosure>,
  ): List<PaymentRecord> {
    // No seat events → no recovery is possible.
    if (seatEvents.isEmpty()) return history
    // Output keeps the input order, one record for each; an unresolved moment stays 0.
    return history.map { record ->
      if (record.atMillis != 0L) record
      else record.copy(atMillis = momentOf(record, tripId, seatKey, seatEvents, closures) ?: return@map record)
    }
  }

  /** The trip's sweep, each record checked against its own seat key. */
  fun stampTrip(
    payments: List<PaymentRecord>,
    tripId: String,
    seatEvents: List<SeatEvent>,
    closures: List<SeatAssignmentClosure>,
  ): List<PaymentRecord> {
    if (seatEvents.isEmpty()) return payments
    // Each record is checked against its own seat key, so only the trip and advance id can reject
    // it.
    return payments.map { record ->
      if (record.atMillis != 0L) record
      else record.copy(atMillis = momentOf(record, tripId, record.seatKey, seatEvents, closures) ?: return@map record)
    }
  }

  /**
   * The moment for the advance with `id = advanceIdFor(tripId, seatKey, N)`,
   * or null if it cannot be resolved with certainty.
   */
  fun momentOf(
    record: PaymentRecord,
    tripId: String,
    seatKey: SeatAssignmentKey,
    seatEvents: List<SeatEvent>,
    closures: List<SeatAssignmentClosure>,
  ): Long? {
    // Counter-entries never receive a moment, so they pass through unchanged.
    if (record.isReversal) return null
    // Only an advance of this seat and this trip is considered.
    if (record.tripId != tripId || record.seatKey != seatKey) return null
    // Position in this list defines N: periods[N-1] is treated as closure N.
    val periods = SeatAssignmentClosures.forSeat(closures, tripId, seatKey)
    // A seat with K closures can have at most K+1 advances; with 2 closures N is tried as 1, 2 and
    // 3, and advance 3's window runs from closure 2 to Long.MAX_VALUE.
    val nth = (1..periods.size + 1).firstOrNull { n ->
      PassengerAdvanceLedger.advanceIdFor(tripId, seatKey, n) == record.id
    } ?: return null

    // The window opens at the previous closure (or at the beginning of time for the first advance).
    val periodOpeningMillis = if (nth == 1) Long.MIN_VALUE
    else periods[nth - 2].atMillis.takeIf { it > 0L } ?: return null
    // It ends at its own closure, or never if the seat has not been closed again.
    val periodClosingMillis =
      if (nth <= periods.size) periods[nth - 1].atMillis.takeIf { it > 0L } ?: return null
      else Long.MAX_VALUE
    // Both window bounds are inclusive, and no matching event gives null.
    return seatEvents
      .filter {
        // Events of other seats or trips are dropped here because stampTrip passes the trip's
        // events for every seat; an event with moment 0 can never be picked as earliest.
        it.tripId == tripId && it.seatKey == seatKey && it.kind in STARTS && it.atMillis > 0
      }
      .filter { it.atMillis in periodOpeningMillis..periodClosingMillis }
      .minOfOrNull { it.atMillis }
  }
}
