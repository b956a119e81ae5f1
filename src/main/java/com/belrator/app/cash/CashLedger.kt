package com.belrator.app.cash

import com.belrator.app.dashboard.UserRole
import com.belrator.app.domain.UniqueIds
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

/**
 * Motor puro de entregas de caja: filtra y suma los movimientos de un libro y
 * valida cada declaración y cada confirmación o rechazo.
 *
 * Un movimiento cuenta para las sumas de caja sólo cuando está confirmado.
 * Mientras espera confirmación, lo declarado igual descuenta del pendiente de
 * quien lo entrega.
 */
object CashLedger {

    /**
     * Every id built by nextId starts with this prefix. Changing it affects new ids only: ids
     * already in a ledger keep the old prefix.
     */
    const val HANDOVER_PREFIX = "CASH"

    /**
     * Exact string match on tripId. An unknown trip yields an empty list, not an error.
     */
    fun forTrip(handovers: List<CashHandover>, tripId: String): List<CashHandover> =
        handovers.filter { it.tripId == tripId }

    /** Sólo los movimientos confirmados: los únicos que mueven números de caja. */
    fun confirmed(handovers: List<CashHandover>): List<CashHandover> =
        handovers.filter { it.counts }

    /** Lo que una cuenta ya entregó, confirmado. */
    fun handedOverBy(handovers: List<CashHandover>, accountId: String): Long =
        confirmed(handovers).filter { it.fromAccountId == accountId }.sumOf { it.amount }

    /** Lo que una cuenta recibió ya confirmado. */
    fun receivedBy(handovers: List<CashHandover>, accountId: String): Long =
        confirmed(handovers).filter { it.toAccountId == accountId }.sumOf { it.amount }

    /** Lo que una cuenta recibió ya confirmado como caja inicial. */
    fun floatReceivedBy(handovers: List<CashHandover>, accountId: String): Long =
        confirmed(handovers)
            .filter { it.toAccountId == accountId && it.kind == CashMovementKind.FLOAT }
            .sumOf { it.amount }

    /** Lo que una cuenta ya declaró y todavía espera confirmación. */
    fun declaredBy(handovers: List<CashHandover>, accountId: String): Long =
        handovers.filter { it.awaitsConfirmation && it.fromAccountId == accountId }.sumOf { it.amount }

    /** Lo que aguarda que una cuenta confirme. */
    fun pendingFor(handovers: List<CashHandover>, accountId: String): List<CashHandover> =
        handovers.filter { it.awaitsConfirmation && it.toAccountId == accountId }

    /**
     * Lo cobrado que todavía resta entregar: suma lo confirmado que entra y
     * resta lo confirmado y lo declarado que sale.
     */
    fun pendingToHandOver(
        handovers: List<CashHandover>,
        accountId: String,
        cashToHandOver: Long,
    ): Long =
        cashToHandOver + receivedBy(handovers, accountId) -
            handedOverBy(handovers, accountId) - declaredBy(handovers, accountId)

    /**
     * Mover la caja exige la capacidad propia y un viaje que no esté cerrado
     * ni archivado.
     */
    fun canOperate(trip: Trip, hasCapability: Boolean): Boolean =
        hasCapability && !TripAccessPolicy.isClosed(trip) && !trip.archived

    /** Ve todas las entregas quien edita la estructura del viaje. */
    fun seesEveryHandover(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    /** Quien recibe el efectivo como destinatario final: nunca lo rinde. */
    fun isFinalHolder(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    /** Quien es destinatario final no entrega rendiciones. */
    fun canHandOverSettlement(role: UserRole): Boolean = !isFinalHolder(role)

    /**
     * Lo rendido y confirmado por una cuenta, sumado por destinatario, del
     * total mayor al menor.
     */
    fun settledTo(handovers: List<CashHandover>, accountId: String): List<Pair<String, Long>> =
        confirmed(handovers)
            .filter {
                // Only confirmed SETTLEMENT moves leave this account's total. FLOAT moves and
                // declared or rejected ones are skipped.
                it.fromAccountId == accountId && it.kind == CashMovementKind.SETTLEMENT
            }
            .groupBy { it.toAccountId }
            .map { (toAccountId, moves) -> toAccountId to moves.sumOf { it.amount } }
            .sortedWith(compareByDescending<Pair<String, Long>> { it.second }.thenBy { it.first })

    /**
     * For tripId "T1" this gives "CASH|T1|" followed by the next UniqueIds value.
     */
    fun nextId(tripId: String): String = "$HANDOVER_PREFIX|$tripId|${UniqueIds.next()}"

    /**
     * Declara una entrega nueva en estado Declarada. Quien la recibe la ve y
     * decide.
     */
    fun declare(
        handovers: List<CashHandover>,
        request: CashHandoverRequest,
        canOperate: Boolean,
        tripClosed: Boolean,
        availableToHandOver: Long,
        canHandOutFloat: Boolean = false,
        canHandOverSettlement: Boolean = true,
        nowMillis: Long = 0L,
    ): CashResult {
        // The first matching branch wins. When several checks fail, authorization is reported
        // before a closed trip, and a closed trip before a bad amount.
        when {
            !canOperate -> return CashResult.Denied(CashDenial.NOT_AUTHORIZED)
            tripClosed -> return CashResult.Denied(CashDenial.TRIP_CLOSED)
            // Zero and negative amounts are refused for both kinds.
            request.amount <= 0L -> return CashResult.Denied(CashDenial.INVALID_AMOUNT)
            request.toAccountId.isBlank() -> return CashResult.Denied(CashDenial.RECIPIENT_REQUIRED)
            // Raw string comparison. It runs after the blank check, so two blank ids report
            // RECIPIENT_REQUIRED.
            request.toAccountId == request.fromAccountId ->
                return CashResult.Denied(CashDenial.SAME_ACCOUNT)
            // La caja inicial sólo la entrega quien está autorizado a hacerlo.
            request.kind == CashMovementKind.FLOAT && !canHandOutFloat ->
                return CashResult.Denied(CashDenial.FLOAT_NOT_AUTHORIZED)
            // La rendición termina en el destinatario final: él no la entrega.
            request.kind == CashMovementKind.SETTLEMENT && !canHandOverSettlement ->
                return CashResult.Denied(CashDenial.SETTLEMENT_ENDS_HERE)
        }
        // Sólo la rendición no puede superar lo disponible.
        if (request.kind == CashMovementKind.SETTLEMENT && request.amount > availableToHandOver) {
            // An amount equal to availableToHandOver passes. FLOAT is never capped here.
            return CashResult.Denied(CashDenial.EXCEEDS_PENDING)
        }
        // The note is stored trimmed. The new entry starts DECLARED, so the sums ignore it until
        // it is confirmed.
        val handover = CashHandover(
            id = nextId(request.tripId),
            tripId = request.tripId,
            amount = request.amount,
            fromAccountId = request.fromAccountId,
            toAccountId = request.toAccountId,
            kind = request.kind,
            status = CashHandoverStatus.DECLARED,
            note = request.note.trim(),
            declaredAtMillis = nowMillis,
        )
        // The input list is left as is. The result is a new list with the handover appended at the
        // end.
        return CashResult.Applied(handovers + handover, handover)
    }

    /**
     * Confirma o rechaza. Sólo quien recibe puede hacerlo, y rechazar exige un
     * motivo no vacío: la entrega no se borra, queda en el libro.
     */
    fun resolve(
        handovers: List<CashHandover>,
        handoverId: String,
        actorAccountId: String,
        confirm: Boolean,
        reason: String = "",
        tripClosed: Boolean = false,
        nowMillis: Long = 0L,
    ): CashResult {
        // With duplicate ids, this finds the first match, but the map below replaces every entry
        // with that id.
        val handover = handovers.find { it.id == handoverId }
            ?: return CashResult.Denied(CashDenial.NOT_FOUND)
        // Un actor sin cuenta no puede resolver nada.
        if (actorAccountId.isBlank() || handover.toAccountId != actorAccountId) {
            // This is checked before status, so a non-recipient gets this denial even on an entry
            // that is already resolved.
            return CashResult.Denied(CashDenial.NOT_THE_RECIPIENT)
        }
        if (!handover.awaitsConfirmation) {
            return CashResult.Denied(CashDenial.ALREADY_RESOLVED)
        }
        // This runs after the status check, so a resolved entry on a closed trip reports
        // ALREADY_RESOLVED.
        if (tripClosed) {
            return CashResult.Denied(CashDenial.TRIP_CLOSED)
        }
        val trimmedReason = reason.trim()
        // A reason made only of spaces counts as missing. A confirmation needs no reason.
        if (!confirm && trimmedReason.isBlank()) {
            return CashResult.Denied(CashDenial.REASON_REQUIRED)
        }
        // Confirming stores an empty rejectionReason and ignores any reason passed.
        val resolved = handover.copy(
            status = if (confirm) CashHandoverStatus.CONFIRMED else CashHandoverStatus.REJECTED,
            resolvedAtMillis = nowMillis,
            rejectionReason = if (confirm) "" else trimmedReason,
        )
        // The entry keeps its position. Rejection changes status and never removes the entry.
        return CashResult.Applied(
            handovers.map { if (it.id == resolved.id) resolved else it },
            resolved,
        )
    }
}
