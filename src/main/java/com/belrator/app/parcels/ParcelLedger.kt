package com.belrator.app.parcels

import com.belrator.app.dashboard.UserRole
import com.belrator.app.domain.UniqueIds
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

/**
 * Operaciones puras sobre el libro de bultos, sin E/S. Cada operación recibe
 * las decisiones de permiso ya tomadas y devuelve el libro nuevo o el motivo
 * del rechazo.
 */
object ParcelLedger {

    /**
     * Ids read "BUL|trip|n" and "BULREV|trip|n". Since "BULREV" also starts with "BUL", a prefix
     * test needs the trailing "|" to tell the two apart.
     */
    const val PARCEL_PREFIX = "BUL"
    const val REVERSAL_PREFIX = "BULREV"

    /** Bultos del viaje, en el orden del libro. */
    fun forTrip(parcels: List<TripParcel>, tripId: String): List<TripParcel> =
        parcels.filter { it.tripId == tripId }

    /** Ids de los bultos que tienen una anulación. */
    fun reversedIds(parcels: List<TripParcel>): Set<String> =
        parcels.asSequence()
            .filter { it.isReversal }
            .map { it.reversalOfParcelId }
            .toSet()

    /** `true` si la anulación ya revirtió a este bulto. */
    fun isReversed(parcels: List<TripParcel>, parcelId: String): Boolean =
        parcelId in reversedIds(parcels)

    /** Bultos que cuentan: sin anulaciones y sin los anulados. */
    fun effective(parcels: List<TripParcel>): List<TripParcel> {
        // A reversal never counts, and neither does the entry it points to. With [A, R(of A), B]
        // only B is left.
        val voided = reversedIds(parcels)
        return parcels.filter { !it.isReversal && it.id !in voided }
    }

    /** Lo cobrado en efectivo que acredita, entre los bultos que cuentan. */
    fun cashTotal(parcels: List<TripParcel>): Long =
        effective(parcels)
            .filter { it.credits && it.isCash }
            .sumOf { it.paidAmount }

    /** Lo cobrado por transferencia que acredita, entre los bultos que cuentan. */
    fun transferTotal(parcels: List<TripParcel>): Long =
        effective(parcels)
            .filter { it.credits && it.isTransfer }
            .sumOf { it.paidAmount }

    /**
     * Lo cobrado que todavía espera verificación. Va aparte de [cashTotal] y
     * [transferTotal].
     */
    fun pendingTotal(parcels: List<TripParcel>): Long =
        effective(parcels)
            .filter { it.awaitsVerification }
            .sumOf { it.paidAmount }

    /**
     * Saldo total por cobrar: la suma de [balanceOf] de los bultos que
     * cuentan, sin cobros ni rechazados.
     */
    fun outstandingTotal(parcels: List<TripParcel>): Long =
        effective(parcels)
            .filter { !it.isCollection && it.status != PaymentStatus.REJECTED }
            .sumOf { balanceOf(parcels, it) }

    /** Cobros marcados contra [parcelId] que cuentan (ni anulados ni rechazados). */
    fun collectionsOf(parcels: List<TripParcel>, parcelId: String): List<TripParcel> =
        effective(parcels).filter {
            // Collections that are voided (dropped by effective) or rejected never lower a
            // parcel's balance.
            it.collectionOfParcelId == parcelId && it.status != PaymentStatus.REJECTED
        }

    /**
     * Saldo del bulto menos lo pagado en sus cobros, nunca negativo. Los
     * cobros tienen saldo `0`: no son bultos.
     */
    fun balanceOf(parcels: List<TripParcel>, parcel: TripParcel): Long {
        // A collection is a payment against a parcel, so it owes nothing itself.
        if (parcel.isCollection) return 0
        val collected = collectionsOf(parcels, parcel.id).sumOf { it.paidAmount }
        // The floor keeps the balance at zero if collections ever exceed it. With a balance of
        // 1000 and collections of 300 and 400, the result is 300.
        return (parcel.balance - collected).coerceAtLeast(0)
    }

    /**
     * Se registra solo con la capacidad concreta y sobre un viaje que no está
     * cerrado ni archivado.
     */
    fun canRegister(trip: Trip, hasCapability: Boolean): Boolean =
        hasCapability && !TripAccessPolicy.isClosed(trip) && !trip.archived

    /**
     * ¿Puede anular CUALQUIER bulto?: editor estructural, y solo sobre un
     * viaje que no está cerrado ni archivado.
     */
    fun canVoidAny(role: com.belrator.app.dashboard.UserRole, trip: Trip): Boolean =
        TripAccessPolicy.isStructuralEditor(role) &&
            !TripAccessPolicy.isClosed(trip) &&
            !trip.archived

    /** ¿Puede acreditar y rechazar transferencias? */
    fun canReview(role: com.belrator.app.dashboard.UserRole): Boolean =
        TripAccessPolicy.isStructuralEditor(role)

    /** ¿El bulto lo registró el actor? */
    fun isOwn(parcel: TripParcel, actorAccountId: String): Boolean =
        actorAccountId.isNotBlank() && parcel.registeredByAccountId == actorAccountId

    /** Genera un id nuevo del libro para [tripId]. */
    fun nextId(tripId: String): String = "${PARCEL_PREFIX}|$tripId|${UniqueIds.next()}"

    /** Id de una anulación. */
    fun nextReversalId(tripId: String): String =
        "${REVERSAL_PREFIX}|$tripId|${UniqueIds.next()}"

    // --- Registrar ---

    /**
     * Arma el bulto a partir del pedido. La descripción y los nombres se
     * recortan acá; un viaje cerrado o un actor sin capacidad rebotan con su
     * motivo.
     */
    fun register(
        parcels: List<TripParcel>,
        request: ParcelRequest,
        canRegister: Boolean,
        tripClosed: Boolean,
        nowMillis: Long = 0L
    ): ParcelResult {
        // Permission is checked before the trip state, so an actor without the capability gets
        // NOT_AUTHORIZED even on a closed trip.
        if (!canRegister) return ParcelResult.Denied(ParcelDenial.NOT_AUTHORIZED)
        if (tripClosed) return ParcelResult.Denied(ParcelDenial.TRIP_CLOSED)

        if (request.amount <= 0L) return ParcelResult.Denied(ParcelDenial.INVALID_AMOUNT)
        if (request.paidAmount < 0L) return ParcelResult.Denied(ParcelDenial.INVALID_AMOUNT)
        if (request.quantity < 1) return ParcelResult.Denied(ParcelDenial.INVALID_QUANTITY)
        // Con precio unitario cargado, cantidad * precio unitario tiene que dar
        // el importe; un precio unitario negativo no vale.
        if (request.unitPrice < 0L) return ParcelResult.Denied(ParcelDenial.INVALID_AMOUNT)
        // A unit price of 0 means no unit price was entered and the product is not checked. With 3
        // units at 500, the amount must be exactly 1500.
        if (request.unitPrice > 0L && request.amount != request.quantity * request.unitPrice) {
            return ParcelResult.Denied(ParcelDenial.INVALID_AMOUNT)
        }
        // El adelanto no puede pasar el importe.
        if (request.paidAmount > request.amount) {
            return ParcelResult.Denied(ParcelDenial.ADVANCE_OVER_AMOUNT)
        }

        // The trimmed text is both what gets checked and what gets stored, so a description made
        // only of spaces is refused.
        val description = request.description.trim()
        if (description.isBlank()) return ParcelResult.Denied(ParcelDenial.DESCRIPTION_REQUIRED)

        val receiver = request.receiverName.trim()
        // Only an ENCOMIENDA needs a receiver. Other kinds store whatever name came in, even an
        // empty one.
        if (request.kind == ParcelKind.ENCOMIENDA && receiver.isBlank()) {
            return ParcelResult.Denied(ParcelDenial.RECEIVER_REQUIRED)
        }

        // The ledger is not searched here. Each call appends a fresh entry with a new id, so a
        // repeated request makes a duplicate.
        val parcel = TripParcel(
            id = nextId(request.tripId),
            tripId = request.tripId,
            kind = request.kind,
            description = description,
            senderName = request.senderName.trim(),
            senderDocument = request.senderDocument.trim(),
            receiverName = receiver,
            amount = request.amount,
            paidAmount = request.paidAmount,
            method = request.method,
            status = statusFor(request.method),
            registeredByAccountId = request.registeredByAccountId,
            atMillis = nowMillis,
            receiptId = request.receiptId,
            quantity = request.quantity,
            unitPrice = request.unitPrice
        )
        // `+` builds a new list, and the ledger passed in stays unchanged.
        return ParcelResult.Applied(parcels + parcel, parcel)
    }

    // --- Cobrar ---

    /**
     * Cobra un tramo del saldo de un bulto. No es un bulto nuevo: es un cobro
     * que apunta al bulto con `collectionOfParcelId`. `0` o más que el saldo
     * se rechazan, igual que cobrar sobre un bulto rechazado.
     */
    fun collect(
        parcels: List<TripParcel>,
        parcelId: String,
        amount: Long,
        method: PaymentMethod,
        actorAccountId: String,
        canRegister: Boolean,
        tripClosed: Boolean,
        nowMillis: Long = 0L,
        receiptId: String = ""
    ): ParcelResult {
        if (!canRegister) return ParcelResult.Denied(ParcelDenial.NOT_AUTHORIZED)
        if (tripClosed) return ParcelResult.Denied(ParcelDenial.TRIP_CLOSED)

        val parcel = parcels.firstOrNull { it.id == parcelId }
            ?: return ParcelResult.Denied(ParcelDenial.NOT_FOUND)
        // Both the reversal entry itself and a parcel that already has a reversal are refused.
        if (parcel.isReversal || isReversed(parcels, parcelId)) {
            return ParcelResult.Denied(ParcelDenial.ALREADY_VOIDED)
        }
        // Collections cannot be collected against, so every collection points straight at a
        // parcel.
        if (parcel.isCollection) return ParcelResult.Denied(ParcelDenial.NOT_A_PARCEL)
        if (amount <= 0L) return ParcelResult.Denied(ParcelDenial.INVALID_AMOUNT)
        // No se cobra más de lo que falta, ni sobre un bulto rechazado.
        if (parcel.status == PaymentStatus.REJECTED || amount > balanceOf(parcels, parcel)) {
            return ParcelResult.Denied(ParcelDenial.OVER_BALANCE)
        }

        // A collection copies the parcel's data, but its amount and paidAmount are both the
        // collected amount. Quantity and unit price keep their defaults.
        val cobro = TripParcel(
            id = nextId(parcel.tripId),
            tripId = parcel.tripId,
            kind = parcel.kind,
            description = parcel.description,
            senderName = parcel.senderName,
            senderDocument = parcel.senderDocument,
            receiverName = parcel.receiverName,
            // Un cobro no tiene precio: lo pagado ES el cobro. Los datos se
            // copian del bulto.
            amount = amount,
            paidAmount = amount,
            method = method,
            status = statusFor(method),
            registeredByAccountId = actorAccountId,
            atMillis = nowMillis,
            receiptId = receiptId,
            collectionOfParcelId = parcel.id
        )
        return ParcelResult.Applied(parcels + cobro, cobro)
    }

    // --- Anular ---

    /**
     * Anula agregando una contra-anotación que apunta al bulto. Sin motivo o
     * sin capacidad, no ejecuta. Los bultos de un viaje cerrado no se
     * reversan.
     */
    fun void(
        parcels: List<TripParcel>,
        parcelId: String,
        reason: String,
        actorAccountId: String,
        canVoidAny: Boolean,
        canVoidOwn: Boolean,
        tripClosed: Boolean,
        nowMillis: Long = 0L
    ): ParcelResult {
        // Lookup comes before the permission check, so an unknown id returns NOT_FOUND whatever
        // the actor's rights.
        val parcel = parcels.firstOrNull { it.id == parcelId }
            ?: return ParcelResult.Denied(ParcelDenial.NOT_FOUND)

        // canVoidAny skips the ownership check. Without it, canVoidOwn only covers entries whose
        // registeredByAccountId matches the actor.
        if (!canVoidAny) {
            if (!canVoidOwn) return ParcelResult.Denied(ParcelDenial.NOT_AUTHORIZED)
            if (!isOwn(parcel, actorAccountId)) {
                return ParcelResult.Denied(ParcelDenial.NOT_OWN_PARCEL)
            }
        }
        if (tripClosed) return ParcelResult.Denied(ParcelDenial.TRIP_CLOSED)
        if (parcel.isReversal || isReversed(parcels, parcelId)) {
            return ParcelResult.Denied(ParcelDenial.ALREADY_VOIDED)
        }

        // Un bulto con cobros vivos no se anula: primero se anulan los cobros.
        if (!parcel.isCollection && collectionsOf(parcels, parcel.id).isNotEmpty()) {
            return ParcelResult.Denied(ParcelDenial.HAS_COLLECTIONS)
        }

        val motive = reason.trim()
        // The reason is checked last, so every other refusal shows up before a missing reason.
        if (motive.isBlank()) return ParcelResult.Denied(ParcelDenial.REASON_REQUIRED)

        // La anulación copia el bulto y apunta a él con reversalOfParcelId.
        val reversal = parcel.copy(
            id = nextReversalId(parcel.tripId),
            status = PaymentStatus.VOIDED,
            registeredByAccountId = actorAccountId,
            resolvedByAccountId = "",
            atMillis = nowMillis,
            reversalOfParcelId = parcel.id,
            voidReason = motive,
            receiptId = ""
        )
        return ParcelResult.Applied(parcels + reversal, reversal)
    }

    // --- Revisar ---

    /**
     * Acredita o rechaza un bulto cobrado por transferencia que espera
     * verificación. El bulto se reemplaza en el libro con el estado nuevo.
     */
    fun review(
        parcels: List<TripParcel>,
        parcelId: String,
        confirm: Boolean,
        role: com.belrator.app.dashboard.UserRole,
        actorAccountId: String,
        tripClosed: Boolean,
        nowMillis: Long = 0L
    ): ParcelResult {
        // Only the role is checked here. Rejecting is still allowed on a closed trip.
        if (!canReview(role)) return ParcelResult.Denied(ParcelDenial.NOT_AUTHORIZED)
        val parcel = parcels.firstOrNull { it.id == parcelId }
            ?: return ParcelResult.Denied(ParcelDenial.NOT_FOUND)
        if (!parcel.isTransfer) return ParcelResult.Denied(ParcelDenial.NOT_A_TRANSFER)
        if (!parcel.awaitsVerification) return ParcelResult.Denied(ParcelDenial.NOT_PENDING)
        // Only an existing reversal is checked here. A reversal entry itself has to be turned away
        // by the earlier checks.
        if (isReversed(parcels, parcelId)) return ParcelResult.Denied(ParcelDenial.ALREADY_VOIDED)
        // Sobre un viaje cerrado no se acredita; rechazar sí se deja.
        if (confirm && tripClosed) return ParcelResult.Denied(ParcelDenial.TRIP_CLOSED)

        // Quien registró la transferencia no la acredita, salvo el dueño.
        // Rechazarla sí puede.
        if (confirm && isOwn(parcel, actorAccountId) && role != com.belrator.app.dashboard.UserRole.OWNER) {
            return ParcelResult.Denied(ParcelDenial.OWN_TRANSFER)
        }

        // atMillis is overwritten with the review time.
        val reviewed = parcel.copy(
            status = if (confirm) PaymentStatus.CONFIRMED else PaymentStatus.REJECTED,
            resolvedByAccountId = actorAccountId,
            atMillis = nowMillis
        )
        // The entry is replaced in place, so the ledger order and size stay the same.
        return ParcelResult.Applied(
            parcels.map { if (it.id == reviewed.id) reviewed else it },
            reviewed
        )
    }

    /** Estado inicial según el método de cobro. */
    private fun statusFor(method: PaymentMethod): PaymentStatus = when (method) {
        // Cash is confirmed at once. A transfer waits for review, which is why it counts in
        // pendingTotal and not in transferTotal until it is confirmed.
        PaymentMethod.EFECTIVO -> PaymentStatus.CONFIRMED
        PaymentMethod.TRANSFERENCIA -> PaymentStatus.PENDING_VERIFICATION
    }
}
