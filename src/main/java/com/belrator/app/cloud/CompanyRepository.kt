package com.belrator.app.cloud

import com.belrator.app.audit.SeatEvent
import com.belrator.app.domain.UniqueIds
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.fleet.Coach
import com.belrator.app.parcels.TripParcel
import com.belrator.app.people.PassengerPersonLink
import com.belrator.app.people.Person
import com.belrator.app.persistence.AppStateRepository
import com.belrator.app.persistence.LocalAppState
import com.belrator.app.persistence.LocalAppStateBlockReason
import com.belrator.app.persistence.LocalAppStateLoad
import com.belrator.app.persistence.LocalStateSavePolicy
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatusChange
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/** Colección con los nombres de los coches. */
private const val COACH_NAMES = "nombresCoches"
/**
 * Value is in milliseconds: 30_000 ms equals 30 seconds.
 */
private const val LISTEN_RETRY_MS = 30_000L

/** Colecciones de dinero/rendición por viaje. */
private val MONEY_COLLECTIONS = listOf(
    CloudMoney.PAYMENTS,
    CloudMoney.EXPENSES,
    CloudMoney.EXPENSE_REVIEWS,
    CloudMoney.PARCELS,
    CloudMoney.CASH,
    CloudMoney.CLOSURES,
    CloudMoney.SUBMISSIONS,
)

/** Colecciones de la empresa: empresas/{c}/viajes, coches, personas y los no subidos. */
private const val TRIPS = "viajes"
private const val COACHES = "coches"
private const val PEOPLE = "personas"
private const val NOT_UPLOADED = "noSubidos"

/** Colecciones de cada viaje, bajo empresas/{c}/viajes/{t}/ como sus comprobantes en Storage. */
private const val SEATS = "butacas"
private const val EVENTS = "eventos"
private const val STATUS_CHANGES = "estados"

/**
 * The company of the signed-in member: its data kept live in [data] by listeners on its
 * collections, and every save of it. Each save runs as one transaction and answers Done or the
 * [CloudDenial]; one that finds the stored data changed since it was read is refused.
 *
 * Without signal a sale of free seats or a plain money movement is kept in [notebook] and uploaded
 * when the signal is back; what the cloud then refuses goes to the company's not-uploaded list.
 * [snapshot] keeps a sealed copy of the data on the phone.
 */
class CompanyRepository(
    private val cloud: CloudSessionRepository,
    private val notebook: MoneyNotebook? = null,
    private val snapshot: AppStateRepository? = null,
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {
    private val state = MutableStateFlow(CompanyData())
    val data: StateFlow<CompanyData> = state

    private val block = MutableStateFlow<LocalAppStateBlockReason?>(null)

    /** Why the snapshot stored on the phone is neither read nor saved over; null when nothing blocks. */
    val localBlock: StateFlow<LocalAppStateBlockReason?> = block

    private var member: CloudSession.Member? = null
    /** Counts attachments, so answers of listeners from an earlier member are dropped. */
    private var attachment = 0
    private val registrations = HashMap<String, MutableList<ListenerRegistration>>()
    /** Listened paths that have not answered yet. */
    private val waiting = HashSet<String>()
    private var uploads: Job? = null

    private var trips: List<Trip> = emptyList()
    private var tripsLoaded = false
    private var coaches: List<Coach> = emptyList()
    private var people: List<Person> = emptyList()
    private var coachNames: Map<String, String> = emptyMap()
    private var notUploaded: List<NotUploaded> = emptyList()
    private val slices = HashMap<String, TripSlice>()

    /** The snapshot as loaded, and as last saved. */
    private var loaded: LocalAppState? = null
    private var saved: LocalAppState? = null

    /** What one trip's listeners hold. */
    private class TripSlice {
        var seats: List<CloudSeat> = emptyList()
        var events: List<SeatEvent> = emptyList()
        var statusChanges: List<TripStatusChange> = emptyList()
        val money = HashMap<String, List<Any>>()
        val support = HashMap<String, Set<String>>()
    }

    /** A save refused by what it found in the store. */
    private class Refused(val denial: CloudDenial) : Exception()

    init {
        scope.launch { cloud.session.collect { follow(it) } }
        notebook?.let { book -> scope.launch { book.entries.collect { publish() } } }
    }

    // ---- Saves ----

    suspend fun saveTrips(writes: List<TripWrite>): CloudResult<Unit> = write { c, tx ->
        writes.map { w ->
            val ref = db.document(tripPath(c, w.after.id))
            val current = tx.reading.get(ref)
            val stored = current.data?.let { CloudTrips.decode(current.id, it) }
            if (stored != w.before?.let(CloudTrips::normalized)) throw Refused(CloudDenial.CHANGED_MEANWHILE)
            step { t -> t.writing.set(ref, CloudTrips.encode(w.after)) }
        }
    }

    suspend fun deleteTrip(tripId: String): CloudResult<Unit> = write { c, tx ->
        val ref = db.document(tripPath(c, tripId))
        if (!tx.reading.get(ref).exists()) throw Refused(CloudDenial.TRIP_NOT_FOUND)
        listOf(step { t -> t.writing.delete(ref) })
    }

    /** A status change of a trip and its record; refused if the trip is no longer in [TripStatusChange.from]. */
    suspend fun saveTripStatus(change: TripStatusChange): CloudResult<Unit> = write { c, tx ->
        val ref = db.document(tripPath(c, change.tripId))
        val current = tx.reading.get(ref)
        if (!current.exists()) throw Refused(CloudDenial.TRIP_NOT_FOUND)
        if (CloudTrips.decode(current.id, current.data.orEmpty()).status != change.from) {
            throw Refused(CloudDenial.CHANGED_MEANWHILE)
        }
        listOf(
            step { t ->
                t.writing.update(ref, mapOf("estado" to change.to.name))
                t.writing.set(db.collection("${ref.path}/$STATUS_CHANGES").document(), CloudTrips.encodeStatusChange(change))
            },
        )
    }

    suspend fun saveCoaches(writes: List<CoachWrite>): CloudResult<Unit> = write { c, tx ->
        writes.map { w ->
            val ref = db.document("empresas/$c/$COACHES/${CloudFleet.documentId(w.after)}")
            val current = tx.reading.get(ref)
            if (current.data?.let(CloudFleet::decode) != w.before) throw Refused(CloudDenial.CHANGED_MEANWHILE)
            step { t -> t.writing.set(ref, CloudFleet.encode(w.after)) }
        }
    }

    /**
     * The register's changes, with the seat writes ([seatWrites], by trip id) that carry a
     * person's new data to their seats. A person keeps the last seat written for them.
     */
    suspend fun savePeople(
        writes: List<PersonWrite>,
        seatWrites: Map<String, List<SeatWrite>>,
    ): CloudResult<Unit> = write { c, tx ->
        val seats = seatWrites.flatMap { (tripId, list) -> seatSteps(tx, c, tripId, list) }
        seats + personSteps(c, writes, seatWrites)
    }

    /**
     * Seats of one trip, with their events and money. [removedSeatNumbers] are seats gone from the
     * coach: their documents go on both legs and decks; [people] are the register entries of the
     * sale's passengers. Without signal a sale of free seats with no money is kept in the notebook,
     * stamped [nowEpochMillis], and its passengers get their entries once it is uploaded.
     */
    suspend fun saveSeats(
        tripId: String,
        writes: List<SeatWrite>,
        removedSeatNumbers: List<Int> = emptyList(),
        events: List<SeatEvent> = emptyList(),
        moneyWrites: List<MoneyWrite> = emptyList(),
        nowEpochMillis: Long = System.currentTimeMillis(),
        people: List<PersonWrite> = emptyList(),
    ): CloudResult<Unit> {
        val result = write { c, tx ->
            val seats = seatSteps(tx, c, tripId, writes) + personSteps(c, people, mapOf(tripId to writes))
            val money = moneySteps(tx, c, moneyWrites)
            val removed = removedSeatNumbers.flatMap { number ->
                JourneyLeg.entries.flatMap { leg ->
                    SelectedDeck.entries.map { deck ->
                        val id = CloudSeats.documentId(SeatAssignmentKey("", deck, number, leg))
                        step { t -> t.writing.delete(db.document("${tripPath(c, tripId)}/$SEATS/$id")) }
                    }
                }
            }
            seats + removed + eventSteps(c, events) + money
        }
        val m = member
        if (result != NO_SIGNAL || m == null || removedSeatNumbers.isNotEmpty() ||
            !OfflineSales.fits(writes, moneyWrites, m.accountId)
        ) return result
        return noted(m, listOf(OfflineSales.encode(tripId, writes, events)), nowEpochMillis)
    }

    /** Moves a seat's occupant, keeping its sale and noting where it came from. */
    suspend fun moveSeat(
        tripId: String,
        sourceKey: SeatAssignmentKey,
        targetKey: SeatAssignmentKey,
        sourceData: SeatOccupant,
        targetData: SeatOccupant,
        events: List<SeatEvent>,
        moneyWrites: List<MoneyWrite>,
    ): CloudResult<Unit> = write { c, tx ->
        val seats = seatSteps(
            tx, c, tripId,
            listOf(SeatWrite(sourceKey, sourceData, null), SeatWrite(targetKey, null, targetData)),
            movedFrom = sourceKey,
        )
        seats + eventSteps(c, events) + moneySteps(tx, c, moneyWrites)
    }

    /**
     * Money movements built by [MoneyChanges]. Without signal the ones that fit the notebook
     * ([MoneyChanges.fitsNotebook]) are kept there.
     */
    suspend fun saveMoney(
        writes: List<MoneyWrite>,
        nowEpochMillis: Long = System.currentTimeMillis(),
    ): CloudResult<Unit> {
        val result = write { c, tx -> moneySteps(tx, c, writes) }
        val m = member
        if (result != NO_SIGNAL || m == null || !MoneyChanges.fitsNotebook(writes, m.accountId)) return result
        return noted(m, writes, nowEpochMillis)
    }

    /** The register entry [id]; once found it is also among [CompanyData.people]. */
    suspend fun lookUpPerson(id: String): Person? {
        val c = member?.companyId ?: return null
        val document = try {
            db.document("empresas/$c/$PEOPLE/$id").reading.get().await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        val person = document.data?.let { CloudSeats.decodePerson(document.id, it) } ?: return null
        if (member?.companyId == c) {
            people = people.filterNot { it.id == id } + person
            publish()
        }
        return person
    }

    /** Takes [item] off the not-uploaded list (resolved by hand, or placed in another seat). */
    suspend fun resolveNotUploaded(item: NotUploaded): CloudResult<Unit> = write { c, _ ->
        listOf(step { t -> t.writing.delete(db.document("empresas/$c/$NOT_UPLOADED/${item.id}")) })
    }

    // ---- Transactions ----

    /** Runs [plan] (its reads) and then the writes it returns, all in one transaction. */
    private suspend fun write(plan: (String, Transaction) -> List<(Transaction) -> Unit>): CloudResult<Unit> {
        val c = member?.companyId ?: return CloudResult.Denied(CloudDenial.NOT_AUTHORIZED)
        return try {
            db.runTransaction { tx -> plan(c, tx).forEach { it(tx) } }.await()
            CloudResult.Done(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CloudResult.Denied(denialOf(e))
        }
    }

    private fun denialOf(e: Exception): CloudDenial {
        val chain = generateSequence<Throwable>(e) { it.cause }.toList()
        chain.filterIsInstance<Refused>().firstOrNull()?.let { return it.denial }
        val code = chain.filterIsInstance<FirebaseFirestoreException>().firstOrNull()?.code
        return when {
            code == FirebaseFirestoreException.Code.PERMISSION_DENIED -> CloudDenial.NOT_AUTHORIZED
            code == FirebaseFirestoreException.Code.UNAVAILABLE ||
                chain.any { it is FirebaseNetworkException || it is IOException } -> CloudDenial.NOT_SAVED_NO_SIGNAL
            else -> CloudDenial.UNKNOWN
        }
    }

    /**
     * Reads the seats of [writes] and answers their writes. The trip must still be there; a seat
     * must still hold what the write found there ([SeatWrite.before]); a round trip also holds the
     * seat of the other leg through a mirror document. [saleIds] name new sales; [movedFrom] is
     * the seat a move starts from.
     */
    private fun seatSteps(
        tx: Transaction,
        c: String,
        tripId: String,
        writes: List<SeatWrite>,
        saleIds: Map<SeatAssignmentKey, String> = emptyMap(),
        movedFrom: SeatAssignmentKey? = null,
    ): List<(Transaction) -> Unit> {
        val sales = saleIds.toMutableMap()
        if (writes.isNotEmpty() && !tx.reading.get(db.document(tripPath(c, tripId))).exists()) {
            throw Refused(CloudDenial.TRIP_NOT_FOUND)
        }
        return writes.map { w ->
            val ref = db.document("${tripPath(c, tripId)}/$SEATS/${CloudSeats.documentId(w.key)}")
            val pairRef = db.document("${tripPath(c, tripId)}/$SEATS/${CloudSeats.pairId(w.key)}")
            val current = tx.reading.get(ref)
            val pair = tx.reading.get(pairRef)
            val stored = current.data?.let { CloudSeats.decodeSeat(current.id, it) }
            if (w.before == null && current.exists()) throw Refused(CloudDenial.SEAT_TAKEN)
            if (w.before != null && stored?.occupant != w.before) throw Refused(CloudDenial.CHANGED_MEANWHILE)
            val ownMirror = pair.getBoolean("reflejo") == true && pair.getString("par") == ref.id
            val after = w.after
            if (after?.isRoundTrip() == true && pair.exists() && !ownMirror) throw Refused(CloudDenial.SEAT_TAKEN)
            stored?.let { sales[w.key] = it.saleId }
            val moved = movedFrom?.takeIf { w.before == null }
            val saleId = sales[w.key] ?: moved?.let(sales::get) ?: UniqueIds.next()
            val origin = moved?.let(CloudSeats::documentId)
            step { t ->
                if (after == null) t.writing.delete(ref)
                else t.writing.set(ref, CloudSeats.encodeSeat(w.key, saleId, after, origin))
                if (after?.isRoundTrip() == true) {
                    t.writing.set(pairRef, CloudSeats.encodeReflection(w.key, saleId, after, origin))
                } else if (ownMirror) {
                    t.writing.delete(pairRef)
                }
            }
        }
    }

    /** Money documents under their trip; each must still be what the write found ([MoneyWrite.before]). */
    private fun moneySteps(tx: Transaction, c: String, writes: List<MoneyWrite>): List<(Transaction) -> Unit> =
        writes.map { w ->
            val ref = db.document("${tripPath(c, w.tripId)}/${w.collection}/${w.documentId}")
            val current = tx.reading.get(ref)
            val stored = current.data?.let { moneyOf(w.collection, w.tripId, w.documentId, it) }
            val expected = w.before?.let { moneyOf(w.collection, w.tripId, w.documentId, it) }
            if (current.exists() != (w.before != null) || stored != expected) throw Refused(CloudDenial.CHANGED_MEANWHILE)
            step { t -> t.writing.set(ref, w.after) }
        }

    /** Register entries; a person keeps the last seat of [seatWrites] (by trip id) written for them. */
    private fun personSteps(
        c: String,
        writes: List<PersonWrite>,
        seatWrites: Map<String, List<SeatWrite>>,
    ): List<(Transaction) -> Unit> = writes.map { w ->
        val ref = db.document("empresas/$c/$PEOPLE/${w.id}")
        val after = w.after
        val lastSeat = seatWrites.entries.firstNotNullOfOrNull { (tripId, list) ->
            list.lastOrNull { it.after?.passenger?.personId == w.id }?.let { tripId to CloudSeats.documentId(it.key) }
        }
        step { t ->
            if (after == null) t.writing.delete(ref)
            else t.writing.set(ref, CloudSeats.encodePerson(after, lastSeat), SetOptions.merge())
        }
    }

    private fun eventSteps(c: String, events: List<SeatEvent>): List<(Transaction) -> Unit> = events.map { event ->
        step { t -> t.writing.set(db.collection("${tripPath(c, event.tripId)}/$EVENTS").document(), CloudSeats.encodeEvent(event)) }
    }

    private fun tripPath(c: String, tripId: String) = "empresas/$c/$TRIPS/$tripId"

    /** One write of a transaction, run after its reads. */
    private fun step(write: (Transaction) -> Unit) = write

    // ---- Notebook ----

    private fun noted(m: CloudSession.Member, writes: List<MoneyWrite>, nowMillis: Long): CloudResult<Unit> =
        if (notebook?.add(m.companyId, m.accountId, writes, nowMillis) == true) CloudResult.Done(Unit)
        else CloudResult.Denied(CloudDenial.NOTEBOOK_FAILED)

    /**
     * Uploads what this account kept in the notebook, in order. Without signal it stops until the
     * next lap; what the cloud refuses goes to the not-uploaded list, with the charges that followed
     * a refused sale on its seats.
     */
    private suspend fun uploadNotebook() {
        val book = notebook ?: return
        val m = member ?: return
        for (entry in book.pendingFor(m.companyId, m.accountId)) {
            if (book.entries.value.none { it.id == entry.id }) continue
            val sale = OfflineSales.decode(entry.write)
            val result = if (sale == null) {
                write { c, tx -> moneySteps(tx, c, listOf(entry.write)) }
            } else {
                // The sale's passengers get their register entries with it, as a sale saved with signal.
                val passengers = sale.seats.filter { it.occupant.occupancy == SeatOccupancy.SALE }.associate { it.key to it.occupant.passenger }
                if ("empresas/${m.companyId}/$PEOPLE" in waiting) return
                val registered = PersonChanges.between(people, PassengerPersonLink.link(people, passengers).people)
                write { c, tx ->
                    seatSteps(tx, c, entry.write.tripId, sale.writes, sale.saleIds) + eventSteps(c, sale.events) +
                        personSteps(c, registered, mapOf(entry.write.tripId to sale.writes))
                }
            }
            when (result) {
                is CloudResult.Done -> book.remove(setOf(entry.id))
                NO_SIGNAL -> return
                is CloudResult.Denied -> {
                    val dependents = OfflineSales.dependents(book.pendingFor(m.companyId, m.accountId), entry)
                    val items = listOf(
                        notUploadedOf(
                            entry,
                            if (sale == null) CloudMessages.text(result.denial) else OfflineSales.reason(result.denial),
                            sale?.let(OfflineSales::detail).orEmpty(),
                        ),
                    ) + dependents.map { notUploadedOf(it, OfflineSales.DEPENDENT_REASON, "") }
                    val kept = write { c, _ ->
                        items.map { item ->
                            step { t -> t.writing.set(db.document("empresas/$c/$NOT_UPLOADED/${item.id}"), encodeNotUploaded(item)) }
                        }
                    }
                    if (kept is CloudResult.Done) book.remove((listOf(entry) + dependents).map { it.id }.toSet())
                }
            }
        }
    }

    private fun notUploadedOf(entry: NotebookEntry, reason: String, detail: String) = NotUploaded(
        id = entry.id,
        authorAccountId = entry.accountId,
        tripId = entry.write.tripId,
        collection = entry.write.collection,
        amount = CloudFields.long(entry.write.after, "importe"),
        reason = reason,
        atMillis = entry.atMillis,
        detail = detail,
        document = entry.write.after,
    )

    private fun encodeNotUploaded(item: NotUploaded): Map<String, Any?> = mapOf(
        "autor" to item.authorAccountId,
        "viaje" to item.tripId,
        "coleccion" to item.collection,
        "importe" to item.amount,
        "motivo" to item.reason,
        "en" to item.atMillis,
        "detalle" to item.detail,
        "datos" to item.document,
    )

    private fun decodeNotUploaded(id: String, data: Map<String, Any?>) = NotUploaded(
        id = id,
        authorAccountId = CloudFields.string(data, "autor"),
        tripId = CloudFields.string(data, "viaje"),
        collection = CloudFields.string(data, "coleccion"),
        amount = CloudFields.long(data, "importe"),
        reason = CloudFields.string(data, "motivo"),
        atMillis = CloudFields.long(data, "en"),
        detail = CloudFields.string(data, "detalle"),
        document = CloudFields.map(data, "datos"),
    )

    // ---- Listeners ----

    /** Watches the company of a member session; any other session empties the data. */
    private fun follow(session: CloudSession) {
        val next = session as? CloudSession.Member
        if (next?.companyId == member?.companyId && next?.accountId == member?.accountId) return
        detach()
        member = next
        if (next == null) {
            state.value = CompanyData()
            return
        }
        attachment++
        openSnapshot()
        state.value = loaded?.let(::dataOf) ?: CompanyData()
        val c = next.companyId
        listen("", "empresas/$c/$TRIPS") { docs ->
            trips = docs.map { CloudTrips.decode(it.id, it.data.orEmpty()) }
            tripsLoaded = true
            watchTrips(c)
        }
        listen("", "empresas/$c/$COACHES") { docs -> coaches = docs.mapNotNull { it.data?.let(CloudFleet::decode) } }
        listen("", "empresas/$c/$PEOPLE") { docs ->
            people = docs.mapNotNull { CloudSeats.decodePerson(it.id, it.data.orEmpty()) }
        }
        listen("", "empresas/$c/$COACH_NAMES") { docs -> coachNames = docs.associate { it.id to it.getString("nombre").orEmpty() } }
        listen("", "empresas/$c/$NOT_UPLOADED") { docs -> notUploaded = docs.map { decodeNotUploaded(it.id, it.data.orEmpty()) } }
        // The notebook is tried now and again every lap while this member is signed in.
        uploads = scope.launch {
            while (true) {
                uploadNotebook()
                delay(LISTEN_RETRY_MS)
            }
        }
    }

    /** Each trip listed gets its own listeners; a trip gone takes its data with it. */
    private fun watchTrips(c: String) {
        val ids = trips.map { it.id }.toSet()
        (slices.keys - ids).forEach { id ->
            registrations.remove(id)?.forEach { it.remove() }
            slices.remove(id)
            waiting.removeAll { it.startsWith("${tripPath(c, id)}/") }
        }
        (ids - slices.keys).forEach { id ->
            val slice = TripSlice().also { slices[id] = it }
            val path = tripPath(c, id)
            listen(id, "$path/$SEATS") { docs -> slice.seats = docs.mapNotNull { CloudSeats.decodeSeat(it.id, it.data.orEmpty()) } }
            listen(id, "$path/$EVENTS") { docs -> slice.events = docs.mapNotNull { CloudSeats.decodeEvent(id, it.data.orEmpty()) } }
            listen(id, "$path/$STATUS_CHANGES") { docs ->
                slice.statusChanges = docs.mapNotNull { CloudTrips.decodeStatusChange(id, it.data.orEmpty()) }
            }
            MONEY_COLLECTIONS.forEach { collection ->
                listen(id, "$path/$collection") { docs ->
                    slice.money[collection] = docs.mapNotNull { moneyOf(collection, id, it.id, it.data.orEmpty()) }
                    slice.support[collection] = docs.filter { it.getBoolean("soporte") == true }.map { it.id }.toSet()
                }
            }
        }
    }

    /**
     * Listens to the collection at [path] for [group] ("" for the company, else a trip id). Lost
     * permission ends the session (the session repository signs out); any other error listens
     * again after [LISTEN_RETRY_MS].
     */
    private fun listen(group: String, path: String, onDocs: (List<DocumentSnapshot>) -> Unit) {
        val watching = attachment
        waiting += path
        registrations.getOrPut(group) { mutableListOf() } += db.collection(path).addSnapshotListener { snapshot, error ->
            if (watching != attachment || group !in registrations) return@addSnapshotListener
            if (error != null) {
                if (error.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                    scope.launch {
                        delay(LISTEN_RETRY_MS)
                        if (watching == attachment && group in registrations) listen(group, path, onDocs)
                    }
                }
                return@addSnapshotListener
            }
            snapshot ?: return@addSnapshotListener
            UsageMeter.read(snapshot)
            waiting -= path
            onDocs(snapshot.documents)
            publish()
        }
    }

    private fun detach() {
        uploads?.cancel()
        uploads = null
        registrations.values.forEach { list -> list.forEach { it.remove() } }
        registrations.clear()
        waiting.clear()
        slices.clear()
        trips = emptyList()
        tripsLoaded = false
        coaches = emptyList()
        people = emptyList()
        coachNames = emptyMap()
        notUploaded = emptyList()
    }

    private fun moneyOf(collection: String, tripId: String, id: String, data: Map<String, Any?>): Any? = when (collection) {
        CloudMoney.PAYMENTS -> CloudMoney.decodePayment(tripId, id, data)
        CloudMoney.EXPENSES -> CloudMoney.decodeExpense(tripId, id, data)
        CloudMoney.EXPENSE_REVIEWS -> CloudMoney.decodeReview(tripId, data)
        CloudMoney.PARCELS -> CloudMoney.decodeParcel(tripId, id, data)
        CloudMoney.CASH -> CloudMoney.decodeCash(tripId, id, data)
        CloudMoney.CLOSURES -> CloudMoney.decodeClosure(tripId, data)
        CloudMoney.SUBMISSIONS -> CloudMoney.decodeSubmission(tripId, data)
        else -> null
    }

    // ---- The data and the phone's snapshot ----

    /**
     * Puts together what the listeners hold (until the trips arrive, the snapshot's data stays)
     * and, once every listener answered, keeps it in the snapshot.
     */
    private fun publish() {
        val m = member ?: return
        val pending = notebook?.pendingFor(m.companyId, m.accountId).orEmpty()
        val base = if (tripsLoaded) assembled() else state.value
        state.value = base.copy(
            pendingUploads = pending.size,
            pendingSeats = pending.flatMap { entry ->
                OfflineSales.decode(entry.write)?.seats.orEmpty().map { TripSeatAssignmentKey(entry.write.tripId, it.key) }
            }.toSet(),
        )
        if (tripsLoaded && waiting.isEmpty()) keepSnapshot()
    }

    private fun assembled(): CompanyData {
        fun roster(occupancy: SeatOccupancy) = slices.flatMap { (tripId, slice) ->
            slice.seats.filter { it.occupant.occupancy == occupancy }
                .map { TripSeatAssignmentKey(tripId, it.key) to it.occupant.passenger }
        }.toMap()
        return CompanyData(
            trips = trips,
            coaches = coaches,
            passengerRoster = roster(SeatOccupancy.SALE),
            reservationRoster = roster(SeatOccupancy.RESERVATION),
            people = people,
            seatEvents = slices.values.flatMap { it.events }.sortedBy { it.atMillis },
            tripStatusChanges = slices.values.flatMap { it.statusChanges }.sortedBy { it.atMillis },
            tripsLoaded = true,
            payments = money(CloudMoney.PAYMENTS),
            expenses = money(CloudMoney.EXPENSES),
            expenseReviews = money<ExpenseReview>(CloudMoney.EXPENSE_REVIEWS).sortedBy { it.atMillis },
            parcels = money<TripParcel>(CloudMoney.PARCELS).sortedBy { it.atMillis },
            cashHandovers = money(CloudMoney.CASH),
            seatClosures = money(CloudMoney.CLOSURES),
            settlementSubmissions = money(CloudMoney.SUBMISSIONS),
            notUploaded = notUploaded,
            coachNames = coachNames,
            supportRecordIds = slices.values.flatMap { it.support.values.flatten() }.toSet(),
        )
    }

    private inline fun <reified T> money(collection: String): List<T> =
        slices.values.flatMap { it.money[collection].orEmpty() }.filterIsInstance<T>()

    /** Reads the phone's snapshot: its data starts the view; a damaged or newer one blocks saving. */
    private fun openSnapshot() {
        val load = snapshot?.load() ?: LocalAppStateLoad.Missing
        loaded = (load as? LocalAppStateLoad.Loaded)?.state
        saved = loaded
        block.value = when (load) {
            LocalAppStateLoad.Unreadable -> LocalAppStateBlockReason.UNREADABLE
            LocalAppStateLoad.FutureFormat -> LocalAppStateBlockReason.FUTURE_FORMAT
            else -> null
        }
    }

    private fun keepSnapshot() {
        val store = snapshot ?: return
        if (!LocalStateSavePolicy.mayPersist(block.value, signedIn = member != null)) return
        val d = state.value
        val next = (loaded ?: LocalAppState()).copy(
            trips = d.trips,
            passengerRoster = d.passengerRoster,
            reservationRoster = d.reservationRoster,
            payments = d.payments,
            seatClosures = d.seatClosures,
            people = d.people,
            tripStatusChanges = d.tripStatusChanges,
            coaches = d.coaches,
            expenses = d.expenses,
            cashHandovers = d.cashHandovers,
            parcels = d.parcels,
            expenseReviews = d.expenseReviews,
            settlementSubmissions = d.settlementSubmissions,
            seatEvents = d.seatEvents,
        )
        if (next != saved && store.save(next)) saved = next
    }

    private fun dataOf(s: LocalAppState) = CompanyData(
        trips = s.trips,
        coaches = s.coaches,
        passengerRoster = s.passengerRoster,
        reservationRoster = s.reservationRoster,
        people = s.people,
        seatEvents = s.seatEvents,
        tripStatusChanges = s.tripStatusChanges,
        payments = s.payments,
        expenses = s.expenses,
        expenseReviews = s.expenseReviews,
        parcels = s.parcels,
        cashHandovers = s.cashHandovers,
        seatClosures = s.seatClosures,
        settlementSubmissions = s.settlementSubmissions,
    )

    private companion object {
        val NO_SIGNAL = CloudResult.Denied(CloudDenial.NOT_SAVED_NO_SIGNAL)
    }
}
