/*
 * Builds one trip's audit trail as a single list of TripAuditEntry values, each with time,
 * category, acting account, title, detail and whether it undoes something. `of` first narrows
 * every input to the given trip id, adds the passenger advances not yet written to the trip's
 * payments and has AdvanceMoments stamp those payments. It then turns each record kind into
 * entries through its own private mapper. The mappers share no state and only read their records
 * and the support id set. The merged list is sorted newest first, and `filter` narrows an already
 * built list by category.
 */
package com.belrator.app.audit

import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashHandoverStatus
import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseVerdict
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.AdvanceMoments
import com.belrator.app.payments.PassengerAdvanceLedger
import com.belrator.app.payments.PaymentLedger
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.SeatLabels
import com.belrator.app.payments.TransferDecisionMessages
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.TripStatusChange

/**
 * La bitácora de UN viaje.
 *
 * Une todo lo que quedó escrito en el viaje en un solo relato de autor,
 * tipo, fecha y motivo, con la herencia del pago de pasaje ya cerrada
 * ([AdvanceMoments.stampTrip]).
 */
object TripAuditLog {

    /**
     * Every list and map defaults to empty, so a caller can pass only the sources it has; with all
     * defaults the result is an empty list. Records of other trips are dropped by tripId, or by
     * the roster key's tripId, before any mapping.
     */
    fun of(
        tripId: String,
        payments: List<PaymentRecord> = emptyList(),
        expenses: List<TripExpense> = emptyList(),
        parcels: List<TripParcel> = emptyList(),
        cashHandovers: List<CashHandover> = emptyList(),
        statusChanges: List<TripStatusChange> = emptyList(),
        closures: List<SeatAssignmentClosure> = emptyList(),
        seatEvents: List<SeatEvent> = emptyList(),
        expenseReviews: List<ExpenseReview> = emptyList(),
        passengerRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
        reservationRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
        supportIds: Set<String> = emptySet(),
    ): List<TripAuditEntry> {
        // Los anticipos aún no escritos ([PassengerAdvanceLedger.unwrittenAdvances])
        // se suman a los cobros del viaje antes de sellarles su momento.
        val livePayments = PaymentLedger.forTrip(payments, tripId)
        // The trip-scoped closures and seat events feed both the advance calculation and the
        // stamping, so both steps see the same set.
        val tripClosures = closures.filter { it.tripId == tripId }
        val tripSeatEvents = seatEvents.filter { it.tripId == tripId }

        // Rosters are narrowed to this trip's keys so that advances for another trip's seats never
        // join this trip's payments.
        val advances = PassengerAdvanceLedger.unwrittenAdvances(
            passengerRoster.filterKeys { it.tripId == tripId },
            reservationRoster.filterKeys { it.tripId == tripId },
            livePayments,
            tripClosures,
        )
        // Advances are stamped together with the live payments, so payment entries carry the
        // moment assigned here.
        val stamped = AdvanceMoments.stampTrip(
            livePayments + advances,
            tripId,
            tripSeatEvents,
            tripClosures,
        )

        // Groups are appended in a fixed order, and the sort below is stable, so that order still
        // decides the sequence among entries with equal atMillis, including every undated one. For
        // example, atMillis values 0, 500 and 900 end up as 900, 500, 0.
        val entries = buildList {
            addAll(statusEntries(statusChanges.filter { it.tripId == tripId }))
            addAll(paymentEntries(stamped, supportIds))
            addAll(expenseEntries(ExpenseLedger.forTrip(expenses, tripId), supportIds))
            addAll(parcelEntries(ParcelLedger.forTrip(parcels, tripId), supportIds))
            addAll(cashEntries(cashHandovers.filter { it.tripId == tripId }, supportIds))
            addAll(closureEntries(closures.filter { it.tripId == tripId }))
            addAll(seatEventEntries(seatEvents.filter { it.tripId == tripId }))
            // A review looks up its expense in the full expenses list given to `of`, not in the
            // trip-filtered ledger.
            addAll(reviewEntries(expenseReviews.filter { it.tripId == tripId }, expenses))
        }
        // Lo más nuevo arriba: las entradas fechadas, de nueva a
        // vieja; las no fechadas (atMillis 0) quedan al final.
        return entries.sortedWith(
            compareByDescending<TripAuditEntry> { it.atMillis != 0L }
                .thenByDescending { it.atMillis },
        )
    }

    /** Filtro por categoría; `null` muestra todas las entradas. */
    fun filter(entries: List<TripAuditEntry>, category: AuditCategory?): List<TripAuditEntry> =
        if (category == null) entries else entries.filter { it.category == category }

    /**
     * A reopening is marked as undoing and its reason gets a "Reapertura" prefix, while other
     * changes show the bare reason. The support flag comes from the change itself, not from
     * supportIds.
     */
    private fun statusEntries(changes: List<TripStatusChange>) = changes.map { c ->
        TripAuditEntry(
            atMillis = c.atMillis,
            category = AuditCategory.STATUS,
            actorAccountId = c.actorAccountId,
            title = "${c.from.displayName} → ${c.to.displayName}",
            detail = if (c.isReopening) "Reapertura · ${c.reason}" else c.reason,
            undoes = c.isReopening,
            bySupport = c.bySupport,
        )
    }

    /**
     * Payments are matched to support actions by record id in supportIds. The seat label is built
     * once per record and used by both branches.
     */
    private fun paymentEntries(payments: List<PaymentRecord>, supportIds: Set<String>) =
        payments.map { r ->
            val seat = SeatLabels.seat(r.seatKey)
            // A reversal is credited to whoever registered it, always counts as undoing and shows
            // its void reason as detail.
            if (r.isReversal) {
                TripAuditEntry(
                    atMillis = r.atMillis,
                    category = AuditCategory.PAYMENT,
                    actorAccountId = r.registeredByAccountId,
                    title = "Anuló un cobro de ${PesoAmountFormat.format(r.amount)}",
                    detail = "$seat · ${r.voidReason}",
                    undoes = true,
                    bySupport = r.id in supportIds,
                )
            } else {
                // Only a REJECTED status marks a regular payment as undoing. The rejection note is
                // appended only when TransferDecisionMessages returns one.
                TripAuditEntry(
                    atMillis = r.atMillis,
                    category = AuditCategory.PAYMENT,
                    // El que resolvió el cobro; si no hay, el que lo registró.
                    actorAccountId = r.resolvedByAccountId.ifBlank { r.registeredByAccountId },
                    title = "${r.concept.displayName} de ${PesoAmountFormat.format(r.amount)} " +
                        "· ${r.status.displayName}",
                    detail = buildString {
                        // Detail grows piece by piece. A cash payment with reference "R1" and a
                        // receipt gives "<seat> · Efectivo · R1 · con comprobante", and a null or
                        // blank reference or receipt adds nothing.
                        append("$seat · ${if (r.isTransfer) "Transferencia" else "Efectivo"}")
                        if (!r.reference.isNullOrBlank()) append(" · ${r.reference}")
                        if (!r.receiptId.isNullOrBlank()) append(" · con comprobante")
                        // La razón de un rechazo también queda en el rastro.
                        TransferDecisionMessages.rejectionNote(r)?.let { append(" · $it") }
                    },
                    undoes = r.status == PaymentStatus.REJECTED,
                    bySupport = r.id in supportIds,
                )
            }
        }

    /**
     * An expense reversal swaps the concept title for an "Anuló" title and the description for the
     * void reason, and the receipt marker is added in either case.
     */
    private fun expenseEntries(expenses: List<TripExpense>, supportIds: Set<String>) =
        expenses.map { e ->
            TripAuditEntry(
                atMillis = e.atMillis,
                category = AuditCategory.EXPENSE,
                actorAccountId = e.registeredByAccountId,
                title = if (e.isReversal) {
                    "Anuló un gasto de ${PesoAmountFormat.format(e.amount)}"
                } else {
                    "${e.concept.displayName} de ${PesoAmountFormat.format(e.amount)}"
                },
                detail = buildString {
                    append(if (e.isCash) "Efectivo" else "Transferencia")
                    append(" · ${if (e.isReversal) e.voidReason else e.description}")
                    if (!e.receiptId.isNullOrBlank()) append(" · con comprobante")
                },
                undoes = e.isReversal,
                bySupport = e.id in supportIds,
            )
        }

    /**
     * A live parcel's title shows the paid amount against the total, such as 300 of 1000. The
     * entry undoes when the parcel is a reversal or was rejected.
     */
    private fun parcelEntries(parcels: List<TripParcel>, supportIds: Set<String>) =
        parcels.map { p ->
            TripAuditEntry(
                atMillis = p.atMillis,
                category = AuditCategory.PARCEL,
                // El que resolvió el bulto; si no hay, el que lo registró.
                actorAccountId = p.resolvedByAccountId.ifBlank { p.registeredByAccountId },
                title = if (p.isReversal) {
                    "Anuló un bulto de ${PesoAmountFormat.format(p.amount)}"
                } else {
                    "${p.kind.displayName} · ${PesoAmountFormat.format(p.paidAmount)} " +
                        "de ${PesoAmountFormat.format(p.amount)} · ${p.status.displayName}"
                },
                detail = if (p.isReversal) p.voidReason else p.description,
                undoes = p.isReversal || p.status == PaymentStatus.REJECTED,
                bySupport = p.id in supportIds,
            )
        }

    /**
     * A handover is dated by its resolution when resolvedAtMillis is above zero, and by its
     * declaration otherwise. While still DECLARED it is credited to the sender, and otherwise to
     * the receiving account. A non-blank rejection reason replaces the note as detail.
     */
    private fun cashEntries(handovers: List<CashHandover>, supportIds: Set<String>) =
        handovers.map { c ->
            TripAuditEntry(
                atMillis = if (c.resolvedAtMillis > 0) c.resolvedAtMillis else c.declaredAtMillis,
                category = AuditCategory.CASH,
                actorAccountId = if (c.status == CashHandoverStatus.DECLARED) c.fromAccountId
                else c.toAccountId,
                title = "${c.kind.displayName} de ${PesoAmountFormat.format(c.amount)} " +
                    "· ${c.status.displayName}",
                detail = c.rejectionReason.ifBlank { c.note },
                undoes = c.status == CashHandoverStatus.REJECTED,
                bySupport = c.id in supportIds,
            )
        }

    /**
     * Every seat closure counts as undoing, and no support flag is passed here.
     */
    private fun closureEntries(closures: List<SeatAssignmentClosure>) = closures.map { c ->
        TripAuditEntry(
            atMillis = c.atMillis,
            category = AuditCategory.SEAT,
            actorAccountId = c.closedByAccountId,
            title = "Cerró la butaca ${SeatLabels.seat(c.seatKey)}",
            detail = c.reason,
            undoes = true,
        )
    }

    /**
     * Only the passenger and reservation release kinds undo. Every seat event keeps its own
     * support flag.
     */
    private fun seatEventEntries(events: List<SeatEvent>) = events.map { e ->
        TripAuditEntry(
            atMillis = e.atMillis,
            category = AuditCategory.SEAT,
            actorAccountId = e.actorAccountId,
            title = "${e.kind.displayName} · ${SeatLabels.seat(e.seatKey)}",
            detail = e.detail,
            undoes = e.kind == SeatEventKind.PASSENGER_RELEASED ||
                e.kind == SeatEventKind.RESERVATION_RELEASED,
            bySupport = e.bySupport,
        )
    }

    /**
     * Reviews pass no support flag, and only a REJECTED verdict counts as undoing.
     */
    private fun reviewEntries(reviews: List<ExpenseReview>, expenses: List<TripExpense>) =
        reviews.map { r ->
            val expense = expenses.firstOrNull { it.id == r.expenseId }
            // When no expense has the review's id, the title is just "Gasto" plus the lowercased
            // verdict. When several expenses share that id, the first match is used.
            TripAuditEntry(
                atMillis = r.atMillis,
                category = AuditCategory.EXPENSE,
                actorAccountId = r.reviewerAccountId,
                title = "Gasto ${r.verdict.displayName.lowercase()}" +
                    (expense?.let { " · ${it.concept.displayName} ${PesoAmountFormat.format(it.amount)}" }
                        ?: ""),
                detail = r.note,
                undoes = r.verdict == ExpenseVerdict.REJECTED,
            )
        }
}
