/*
 * Serializes the whole local application state to a line-based text document and reads it back in
 * any of the formats listed in SUPPORTED_FORMATS. encode writes the V26 header and then one record
 * per entity: a plain type tag followed by Base64-encoded fields, all joined by '|'. decode reads
 * the header and derives per-format flags from its number. It then sends each later line to a
 * type-specific decoder, which checks the field count for that format and fills in defaults for
 * fields the format does not have. Seat assignments in V1 and V2 documents have no trip id, so
 * they are collected separately and matched to trips only after every line has been read. Any
 * failed check or unparsable field makes decode throw, and no partial state is returned.
 */
package com.belrator.app.persistence

import com.belrator.app.attachments.ReceiptArchiveEntry
import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashHandoverStatus
import com.belrator.app.cash.CashMovementKind
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseConcept
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseVerdict
import com.belrator.app.expenses.TripExpense
import com.belrator.app.fleet.Coach
import com.belrator.app.parcels.ParcelKind
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentConcept
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.SettlementSubmission
import com.belrator.app.people.Person
import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.FeatureCell
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.LapMinor
import com.belrator.app.seatmap.MapCell
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PassengerJourney
import com.belrator.app.seatmap.PassengerKind
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatCell
import com.belrator.app.seatmap.SeatRow
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange

import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * The object holds only constant headers and the two header sets, so encode and decode share no
 * mutable state between calls.
 */
internal object LocalAppStateCodec {
    /**
     * Each header is the whole first line of a document. decode strips the common prefix to get
     * the number that drives its feature flags; for example, V17 yields 17.
     */
    private const val FORMAT_HEADER_V1 = "JC_TURISMO_LOCAL_STATE_V1"
    private const val FORMAT_HEADER_V2 = "JC_TURISMO_LOCAL_STATE_V2"
    private const val FORMAT_HEADER_V3 = "JC_TURISMO_LOCAL_STATE_V3"
    private const val FORMAT_HEADER_V4 = "JC_TURISMO_LOCAL_STATE_V4"
    private const val FORMAT_HEADER_V5 = "JC_TURISMO_LOCAL_STATE_V5"
    private const val FORMAT_HEADER_V7 = "JC_TURISMO_LOCAL_STATE_V7"
    private const val FORMAT_HEADER_V8 = "JC_TURISMO_LOCAL_STATE_V8"
    private const val FORMAT_HEADER_V9 = "JC_TURISMO_LOCAL_STATE_V9"
    private const val FORMAT_HEADER_V10 = "JC_TURISMO_LOCAL_STATE_V10"
    private const val FORMAT_HEADER_V11 = "JC_TURISMO_LOCAL_STATE_V11"
    private const val FORMAT_HEADER_V12 = "JC_TURISMO_LOCAL_STATE_V12"
    private const val FORMAT_HEADER_V13 = "JC_TURISMO_LOCAL_STATE_V13"
    private const val FORMAT_HEADER_V14 = "JC_TURISMO_LOCAL_STATE_V14"
    private const val FORMAT_HEADER_V15 = "JC_TURISMO_LOCAL_STATE_V15"
    private const val FORMAT_HEADER_V16 = "JC_TURISMO_LOCAL_STATE_V16"
    private const val FORMAT_HEADER_V17 = "JC_TURISMO_LOCAL_STATE_V17"
    private const val FORMAT_HEADER_V18 = "JC_TURISMO_LOCAL_STATE_V18"
    private const val FORMAT_HEADER_V19 = "JC_TURISMO_LOCAL_STATE_V19"
    private const val FORMAT_HEADER_V20 = "JC_TURISMO_LOCAL_STATE_V20"
    private const val FORMAT_HEADER_V21 = "JC_TURISMO_LOCAL_STATE_V21"
    private const val FORMAT_HEADER_V22 = "JC_TURISMO_LOCAL_STATE_V22"
    private const val FORMAT_HEADER_V23 = "JC_TURISMO_LOCAL_STATE_V23"
    private const val FORMAT_HEADER_V24 = "JC_TURISMO_LOCAL_STATE_V24"
    private const val FORMAT_HEADER_V25 = "JC_TURISMO_LOCAL_STATE_V25"
    /**
     * This is the only header encode writes. Every record layout encode produces matches the field
     * counts decode expects for this format.
     */
    private const val FORMAT_HEADER_V26 = "JC_TURISMO_LOCAL_STATE_V26"

    /**
     * decode accepts a document only when its first line equals one of these strings exactly. A
     * header that ends in a carriage return, as it would after splitting CRLF text on '\n', is not
     * in the set and is rejected.
     */
    private val SUPPORTED_FORMATS = setOf(
        FORMAT_HEADER_V1,
        FORMAT_HEADER_V2,
        FORMAT_HEADER_V3,
        FORMAT_HEADER_V4,
        FORMAT_HEADER_V5,
        FORMAT_HEADER_V7,
        FORMAT_HEADER_V8,
        FORMAT_HEADER_V9,
        FORMAT_HEADER_V10,
        FORMAT_HEADER_V11,
        FORMAT_HEADER_V12,
        FORMAT_HEADER_V13,
        FORMAT_HEADER_V14,
        FORMAT_HEADER_V15,
        FORMAT_HEADER_V16,
        FORMAT_HEADER_V17,
        FORMAT_HEADER_V18,
        FORMAT_HEADER_V19,
        FORMAT_HEADER_V20,
        FORMAT_HEADER_V21,
        FORMAT_HEADER_V22,
        FORMAT_HEADER_V23,
        FORMAT_HEADER_V24,
        FORMAT_HEADER_V25,
        FORMAT_HEADER_V26,
    )

    // V2 nació global y nunca tuvo en cuenta que una misma butaca físicamente existe en todos los
    // viajes alcanzados por su coche. Desde V3, la asignación pertenece sólo a su tripId.
    private val TRIP_SCOPED_FORMATS = setOf(
        FORMAT_HEADER_V3,
        FORMAT_HEADER_V4,
        FORMAT_HEADER_V5,
        FORMAT_HEADER_V7,
        FORMAT_HEADER_V8,
        FORMAT_HEADER_V9,
        FORMAT_HEADER_V10,
        FORMAT_HEADER_V11,
        FORMAT_HEADER_V12,
        FORMAT_HEADER_V13,
        FORMAT_HEADER_V14,
        FORMAT_HEADER_V15,
        FORMAT_HEADER_V16,
        FORMAT_HEADER_V17,
        FORMAT_HEADER_V18,
        FORMAT_HEADER_V19,
        FORMAT_HEADER_V20,
        FORMAT_HEADER_V21,
        FORMAT_HEADER_V22,
        FORMAT_HEADER_V23,
        FORMAT_HEADER_V24,
        FORMAT_HEADER_V25,
        FORMAT_HEADER_V26,
    )

    /**
     * Example: "JC_TURISMO_LOCAL_STATE_V17" gives 17, and V1 gives 1. A suffix that is not an
     * integer gives 0, which turns every version-gated flag off. decode calls this only after the
     * header has already matched SUPPORTED_FORMATS.
     */
    private fun documentVersionOf(format: String): Int =
        format.removePrefix("JC_TURISMO_LOCAL_STATE_V").toIntOrNull() ?: 0

    /**
     * Returns the same set that decode checks the first line against.
     */
    fun supportedFormats(): Set<String> = SUPPORTED_FORMATS

    /**
     * Produces one line per record and joins them with '\n', with no trailing newline. The header
     * must come first because decode reads the format from line one. The record groups follow a
     * fixed order, but decode does not rely on it: it accepts any tag at any position and resolves
     * legacy seats only after the last line.
     */
    fun encode(state: LocalAppState): String = buildList {
        add(FORMAT_HEADER_V26)
        // Coach layout as decodeCoach reads it: id, internal number, plate, version, upper deck,
        // lower deck, retired, for 8 fields with the tag. Each deck is flattened by encodeDeck and
        // then Base64-encoded a second time by record.
        state.coaches.forEach {
            add(record("coach", it.id, it.internalNumber, it.plate, it.version.toString(), encodeDeck(it.upperDeck), encodeDeck(it.lowerDeck), it.retired.toString()))
        }
        // personFields supplies 7 values, so a person line has 8 fields with the phone at index 7.
        // That is the longer of the two sizes decodePerson accepts.
        state.people.forEach { add(record("person", *personFields(it))) }
        // A trip gets 18 values plus the tag, 19 fields in all. decodeTrip accepts that as the
        // coach-aware layout and reads the oneWay flag from index 18.
        state.trips.forEach { trip ->
            add(record("trip", trip.id, trip.date, trip.time, trip.origin, trip.destination, trip.durationDays.toString(), trip.internalNumber, trip.plate, trip.coordinator, trip.contractor, trip.contract.totalAmount.toString(), trip.contract.advanceAmount.toString(), trip.status.name, encodeGrants(trip.accountGrants), trip.archived.toString(), trip.coachId, trip.coachVersion.toString(), trip.oneWay.toString()))
        }
        // Rosters are sorted by keyComparator so the same state always encodes to the same text,
        // whatever the map's iteration order. Each line carries 27 values: trip id, three seat
        // fields, 21 passenger fields, the leg and the purchase id, giving 28 fields.
        state.passengerRoster.entries.sortedWith(keyComparator()).forEach { (key, passenger) ->
            add(record("passenger", *keyAndPassenger(key, passenger)))
        }
        // Reservations use the passenger layout and sort order and differ only in the tag, which
        // decode uses to route them to the reservation roster.
        state.reservationRoster.entries.sortedWith(keyComparator()).forEach { (key, passenger) ->
            add(record("reservation", *keyAndPassenger(key, passenger)))
        }
        // The quarantine reason and the Base64 list of candidate trip ids come between the 21
        // passenger fields and the leg. That puts the leg at index 28 of 29 fields. Quarantine
        // lines carry no purchase id.
        state.quarantinedAssignments.forEach { assignment ->
            add(record("quarantine", assignment.kind.name, assignment.seatKey.internalNumber, assignment.seatKey.deck.name, assignment.seatKey.seatNumber.toString(), *passengerFields(assignment.passenger), assignment.reason.name, encodeTripIds(assignment.candidateTripIds), assignment.seatKey.leg.name))
        }
        // A payment has 18 fields with atMillis last, at index 17. Concept, leg and receipt id sit
        // at 14 to 16, after the reversal id and void reason at 12 and 13, so every format reads
        // its fields at the same indices.
        state.payments.forEach { payment ->
            add(record("payment", payment.id, payment.tripId, payment.seatKey.internalNumber, payment.seatKey.deck.name, payment.seatKey.seatNumber.toString(), payment.amount.toString(), payment.method.name, payment.status.name, payment.reference, payment.registeredByAccountId, payment.resolvedByAccountId, payment.reversalOfPaymentId, payment.voidReason, payment.concept.name, payment.seatKey.leg.name, payment.receiptId, payment.atMillis.toString()))
        }
        // A status change is 6 values plus the tag, the 7 fields decodeTripStatusChange requires.
        state.tripStatusChanges.forEach { change ->
            add(record("tripstatus", change.tripId, change.from.name, change.to.name, change.actorAccountId, change.reason, change.atMillis.toString()))
        }
        // An expense has 14 fields; supplier and place at 12 and 13 are the last two, read only
        // for V25 and later.
        state.expenses.forEach { expense ->
            add(record("expense", expense.id, expense.tripId, expense.amount.toString(), expense.concept.name, expense.method.name, expense.description, expense.registeredByAccountId, expense.atMillis.toString(), expense.reversalOfExpenseId, expense.voidReason, expense.receiptId, expense.supplier, expense.place))
        }
        // An expense review has 7 fields and is accepted only in V25 and later documents.
        state.expenseReviews.forEach { review ->
            add(record("expensereview", review.expenseId, review.tripId, review.verdict.name, review.note, review.reviewerAccountId, review.atMillis.toString()))
        }
        // A settlement submission has 6 fields, with declared cash at index 3 and the time at 5.
        state.settlementSubmissions.forEach { submission ->
            add(record("settlementsubmission", submission.tripId, submission.accountId, submission.declaredCash.toString(), submission.note, submission.atMillis.toString()))
        }
        // A cash handover has 12 fields, with the movement kind last at index 11, so formats
        // without a kind read the same first 11 fields.
        state.cashHandovers.forEach { handover ->
            add(record("cash", handover.id, handover.tripId, handover.amount.toString(), handover.fromAccountId, handover.toAccountId, handover.status.name, handover.note, handover.declaredAtMillis.toString(), handover.resolvedAtMillis.toString(), handover.rejectionReason, handover.kind.name))
        }
        // A parcel has 21 fields in the order decodeParcel reads them. The sender document and
        // paid amount come after the void reason, at 15 and 16, not next to the other sender and
        // amount fields.
        state.parcels.forEach { parcel ->
            add(record("parcel", parcel.id, parcel.tripId, parcel.kind.name, parcel.description, parcel.senderName, parcel.receiverName, parcel.amount.toString(), parcel.method.name, parcel.status.name, parcel.registeredByAccountId, parcel.resolvedByAccountId, parcel.atMillis.toString(), parcel.reversalOfParcelId, parcel.voidReason, parcel.senderDocument, parcel.paidAmount.toString(), parcel.receiptId, parcel.quantity.toString(), parcel.unitPrice.toString(), parcel.collectionOfParcelId))
        }
        // A receipt archive entry has 6 fields; decode requires a non-blank receipt id and trip
        // id.
        state.receiptArchives.forEach { entry ->
            add(record("receiptarchive", entry.receiptId, entry.tripId, entry.destination, entry.archivedByAccountId, entry.atMillis.toString()))
        }
        // The closed payment ids are sorted and joined with ';' into one field, so the same set
        // always produces the same text. That field is Base64-encoded as a whole, and
        // decodeClosure splits it back on ';'.
        state.seatClosures.forEach { closure ->
            add(record("closure", closure.tripId, closure.seatKey.internalNumber, closure.seatKey.deck.name, closure.seatKey.seatNumber.toString(), closure.closedPaymentIds.sorted().joinToString(";"), closure.reason, closure.closedByAccountId, closure.seatKey.leg.name, closure.atMillis.toString()))
        }
        // A seat event always carries its leg at index 5, because the record type exists only in
        // formats that already store legs.
        state.seatEvents.forEach { event ->
            add(record("seatevent", event.tripId, event.seatKey.internalNumber, event.seatKey.deck.name, event.seatKey.seatNumber.toString(), event.seatKey.leg.name, event.kind.name, event.detail, event.actorAccountId, event.atMillis.toString()))
        }
    }.joinToString("\n")

    /**
     * Parses a document in any supported format. Each line after the header is split on '|' and
     * routed by its plain-text tag, and the flags below tell each decoder which field count to
     * expect. Duplicate checks scan the records of that type already read, so checking time grows
     * with the square of the number of records of one type.
     */
    fun decode(serialized: String): LocalAppState {
        // An empty input splits into one empty line. That is not a supported header, so the
        // require below rejects it.
        val lines = serialized.split('\n')
        val format = lines.firstOrNull()
        require(format != null && format in SUPPORTED_FORMATS) { "Formato de estado local desconocido" }
        // Only V1 trips lack the grants field. V2 shares the legacy seat layout with V1, but its
        // trips do carry grants.
        val v1 = format == FORMAT_HEADER_V1
        // False only for V1 and V2, whose seat lines carry no trip id and go through the legacy
        // path below.
        val tripScoped = format in TRIP_SCOPED_FORMATS
        // Cada versión agrega campos o registros; un documento anterior simplemente no los trae.
        val version = documentVersionOf(format)
        // Each flag enables the fields introduced at its format number. For a V17 document,
        // archivedAware through seatLegAware are true except tripLegAware, and minorAware onwards
        // are false.
        val archivedAware = version >= 7
        val authorAware = version >= 8
        val paymentConceptAware = version >= 9
        val personAware = version >= 10
        val coachAware = version >= 12
        val expenseAware = version >= 13
        val cashAware = version >= 14
        // Sólo V15 escribía viajes de 20 campos.
        val tripLegAware = version == 15
        val journeyAware = version >= 16
        val seatLegAware = version >= 17
        val minorAware = version >= 18
        val parcelAware = version >= 19
        val parcelAdvanceAware = version >= 20
        val cashKindAware = version >= 21
        val receiptAware = version >= 22
        val paymentTimeAware = version >= 23
        val receiptArchiveAware = version >= 24
        // v25Aware and v26Aware each enable several changes at once. v25Aware covers passenger
        // phone and discount fields, parcel quantities, and three new record types; v26Aware
        // covers the alighting point and payment receipt of a passenger.
        val v25Aware = version >= 25
        val v26Aware = version >= 26
        val trips = mutableListOf<Trip>()
        val people = mutableListOf<Person>()
        val tripStatusChanges = mutableListOf<TripStatusChange>()
        val coaches = mutableListOf<Coach>()
        val expenses = mutableListOf<TripExpense>()
        val cashHandovers = mutableListOf<CashHandover>()
        val parcels = mutableListOf<TripParcel>()
        val receiptArchives = mutableListOf<ReceiptArchiveEntry>()
        val expenseReviews = mutableListOf<ExpenseReview>()
        val settlementSubmissions = mutableListOf<SettlementSubmission>()
        val seatEvents = mutableListOf<SeatEvent>()
        // Linked maps keep the order in which records appear in the document, so the decoded
        // rosters iterate in file order.
        val passengers = linkedMapOf<TripSeatAssignmentKey, Passenger>()
        val reservations = linkedMapOf<TripSeatAssignmentKey, Passenger>()
        // Legacy assignments are kept as pairs because their trip cannot be known until all trip
        // lines, wherever they appear, have been read.
        val legacyPassengers = mutableListOf<Pair<SeatAssignmentKey, Passenger>>()
        val legacyReservations = mutableListOf<Pair<SeatAssignmentKey, Passenger>>()
        val quarantined = mutableListOf<QuarantinedAssignment>()
        val payments = mutableListOf<PaymentRecord>()
        val closures = mutableListOf<SeatAssignmentClosure>()
        // Empty lines are skipped, so a trailing newline or a blank line between records is
        // accepted. A line of spaces is not empty; it fails as an unknown tag.
        lines.drop(1).forEach { line ->
            if (line.isEmpty()) return@forEach
            // The tag is never Base64-encoded and is compared as plain text. Encoded fields cannot
            // contain '|', because the Base64 alphabet has no such character.
            val fields = line.split('|')
            when (fields.firstOrNull()) {
                "trip" -> {
                    val trip = decodeTrip(fields, v1, archivedAware, coachAware, tripLegAware)
                    // Trip ids must be unique across the document. A second trip line with an id
                    // already seen rejects the whole document.
                    require(trips.none { it.id == trip.id }) { "Viaje duplicado" }
                    trips += trip
                }
                "coach" -> {
                    val coach = decodeCoach(fields)
                    // Coaches are unique by id and version together. Id c1 may appear at versions
                    // 1 and 2, but not twice at version 2.
                    require(coaches.none { it.id == coach.id && it.version == coach.version }) {
                        "Versión de coche duplicada"
                    }
                    coaches += coach
                }
                "passenger" -> if (tripScoped) {
                    // The duplicate check compares whole keys as built by
                    // decodeTripKeyAndPassenger, including the trip id.
                    val (key, passenger) = decodeTripKeyAndPassenger(fields, authorAware, personAware, journeyAware, seatLegAware, minorAware, v25Aware, v26Aware)
                    require(key !in passengers) { "Asignación de pasajero duplicada" }
                    passengers[key] = passenger
                } else {
                    // Legacy keys have no trip id, so duplicates are judged on the seat key alone,
                    // before migration assigns a trip.
                    val legacy = decodeKeyAndPassenger(fields)
                    require(legacyPassengers.none { it.first == legacy.first }) { "Asignación de pasajero legada duplicada" }
                    legacyPassengers += legacy
                }
                "reservation" -> if (tripScoped) {
                    val (key, passenger) = decodeTripKeyAndPassenger(fields, authorAware, personAware, journeyAware, seatLegAware, minorAware, v25Aware, v26Aware)
                    require(key !in reservations) { "Reserva duplicada" }
                    reservations[key] = passenger
                } else {
                    val legacy = decodeKeyAndPassenger(fields)
                    require(legacyReservations.none { it.first == legacy.first }) { "Reserva legada duplicada" }
                    legacyReservations += legacy
                }
                "quarantine" -> quarantined += decodeQuarantined(fields, authorAware, personAware, journeyAware, seatLegAware, minorAware, v25Aware, v26Aware)
                "payment" -> {
                    // Payment ids must be unique; a reversal is a separate payment with its own
                    // id.
                    val payment = decodePayment(fields, paymentConceptAware, seatLegAware, receiptAware, paymentTimeAware)
                    require(payments.none { it.id == payment.id }) { "Cobro duplicado" }
                    payments += payment
                }
                "closure" -> closures += decodeClosure(fields, seatLegAware, v25Aware)
                "person" -> {
                    val person = decodePerson(fields)
                    require(people.none { it.id == person.id }) { "Persona duplicada" }
                    people += person
                }
                "tripstatus" -> tripStatusChanges += decodeTripStatusChange(fields)
                "expense" -> {
                    // Record types introduced by a later format are refused in older documents
                    // rather than read. For example, an expense line in a V12 document fails here,
                    // because expenseAware needs 13 or more.
                    require(expenseAware) { "Gasto en un formato que no los tiene" }
                    val expense = decodeExpense(fields, receiptAware, v25Aware)
                    require(expenses.none { it.id == expense.id }) { "Gasto duplicado" }
                    expenses += expense
                }
                "cash" -> {
                    require(cashAware) { "Entrega de caja en un formato que no las tiene" }
                    val handover = decodeCashHandover(fields, cashKindAware)
                    require(cashHandovers.none { it.id == handover.id }) { "Entrega duplicada" }
                    cashHandovers += handover
                }
                "parcel" -> {
                    require(parcelAware) { "Bulto en un formato que no los tiene" }
                    val parcel = decodeParcel(fields, parcelAdvanceAware, receiptAware, v25Aware)
                    require(parcels.none { it.id == parcel.id }) { "Bulto duplicado" }
                    parcels += parcel
                }
                "receiptarchive" -> {
                    require(receiptArchiveAware) { "Comprobante archivado en un formato que no los tiene" }
                    val entry = decodeReceiptArchive(fields)
                    // Archived receipts are unique by receipt id, whatever trip they belong to.
                    require(receiptArchives.none { it.receiptId == entry.receiptId }) { "Comprobante archivado duplicado" }
                    receiptArchives += entry
                }
                "expensereview" -> {
                    require(v25Aware) { "Revisión de gasto en un formato que no las tiene" }
                    expenseReviews += decodeExpenseReview(fields)
                }
                "settlementsubmission" -> {
                    require(v25Aware) { "Rendición presentada en un formato que no las tiene" }
                    settlementSubmissions += decodeSettlementSubmission(fields)
                }
                "seatevent" -> {
                    require(v25Aware) { "Evento de butaca en un formato que no los tiene" }
                    seatEvents += decodeSeatEvent(fields)
                }
                else -> error("Registro de estado local desconocido")
            }
        }
        // Migration runs after the loop so it sees every trip. For trip-scoped formats the legacy
        // lists stay empty, and both calls return an empty roster and no quarantines.
        val migrated = migrateLegacyAssignments(legacyPassengers, trips, QuarantinedRecordKind.PASSENGER)
        val migratedReservations = migrateLegacyAssignments(legacyReservations, trips, QuarantinedRecordKind.RESERVATION)
        return LocalAppState(
            trips = trips,
            passengerRoster = if (tripScoped) {
                passengers
            } else {
                migrated.roster
            },
            reservationRoster = if (tripScoped) {
                reservations
            } else {
                migratedReservations.roster
            },
            quarantinedAssignments = quarantined + migrated.quarantined + migratedReservations.quarantined,
            payments = payments,
            seatClosures = closures,
            people = people,
            tripStatusChanges = tripStatusChanges,
            coaches = coaches,
            expenses = expenses,
            cashHandovers = cashHandovers,
            parcels = parcels,
            receiptArchives = receiptArchives,
            expenseReviews = expenseReviews,
            settlementSubmissions = settlementSubmissions,
            seatEvents = seatEvents,
        )
    }

    /**
     * Produces the layout read by decodeTripKeyAndPassenger: with the tag at index 0, the trip id
     * is at 1, the seat at 2 to 4, the passenger at 5 to 25, the leg at 26 and the purchase id at
     * 27.
     */
    private fun keyAndPassenger(key: TripSeatAssignmentKey, passenger: Passenger): Array<String> = arrayOf(
        key.tripId,
        key.seatKey.internalNumber,
        key.seatKey.deck.name,
        key.seatKey.seatNumber.toString(),
        *passengerFields(passenger),
        key.seatKey.leg.name,
        passenger.purchaseId,
    )

    /**
     * Each minor's four fields are Base64-encoded and joined with '~', and minors are joined with
     * ';'. Base64 never produces either separator, so decodeLapMinors can split without escaping.
     * The whole string is encoded once more as a passenger field, and an empty list joins to an
     * empty string.
     */
    private fun encodeLapMinors(minors: List<LapMinor>): String =
        minors.joinToString(";") { minor ->
            listOf(minor.lastName, minor.firstName, minor.documentType.name, minor.documentNumber)
                .joinToString("~") { encode(it) }
        }

    /**
     * Each minor must split into exactly four parts, and the document type must be a valid enum
     * name; otherwise decoding throws.
     */
    private fun decodeLapMinors(serialized: String): List<LapMinor> {
        if (serialized.isEmpty()) return emptyList()
        return serialized.split(';').map { record ->
            val fields = record.split('~')
            require(fields.size == 4) { "Menor sin butaca incompleto" }
            LapMinor(
                lastName = decodeField(fields[0]),
                firstName = decodeField(fields[1]),
                documentType = PassengerDocumentType.valueOf(decodeField(fields[2])),
                documentNumber = decodeField(fields[3]),
            )
        }
    }

    /**
     * The order must match decodePerson, which reads the id at index 1 and the phone at index 7.
     */
    private fun personFields(person: Person): Array<String> = arrayOf(
        person.id,
        person.documentType.name,
        person.documentNumber,
        person.lastName,
        person.firstName,
        person.boardingPoint,
        person.phone,
    )

    /**
     * The 21 values follow the offsets decodePassenger reads from firstField. Fields gated by
     * later formats sit at the end, so every format finds its earlier fields at the same offsets.
     */
    private fun passengerFields(passenger: Passenger): Array<String> = arrayOf(
        passenger.lastName,
        passenger.firstName,
        passenger.documentType.name,
        passenger.documentNumber,
        passenger.boardingPoint,
        passenger.farePrice.toString(),
        passenger.advance.toString(),
        passenger.paymentMethod.name,
        passenger.paymentReference,
        passenger.registeredByAccountId,
        passenger.personId,
        passenger.journey.name,
        passenger.kind.name,
        passenger.responsibleAdult,
        encodeLapMinors(passenger.lapMinors),
        passenger.phone,
        passenger.discountAmount.toString(),
        passenger.priceNote,
        passenger.priceAuthorizedByAccountId,
        passenger.alightingPoint,
        passenger.paymentReceiptId,
    )

    /**
     * Reads a passenger starting at firstField, so one reader serves legacy lines (firstField 4)
     * as well as trip-scoped and quarantine lines (firstField 5). Each flag enables a group of
     * trailing offsets. When a flag is off, that field is not read and a default is used:
     * ROUND_TRIP journey, ADULT kind, empty strings and a zero discount. Callers must already have
     * checked the field count, since indices are read directly.
     */
    private fun decodePassenger(
        fields: List<String>,
        firstField: Int,
        authorAware: Boolean = false,
        personAware: Boolean = false,
        journeyAware: Boolean = false,
        minorAware: Boolean = false,
        v25Aware: Boolean = false,
        v26Aware: Boolean = false,
    ): Passenger {
        val lastName = decodeField(fields[firstField])
        val firstName = decodeField(fields[firstField + 1])
        val documentType = PassengerDocumentType.valueOf(decodeField(fields[firstField + 2]))
        val documentNumber = decodeField(fields[firstField + 3])
        val boardingPoint = decodeField(fields[firstField + 4])
        // Amounts are whole Long values; a non-numeric field throws NumberFormatException.
        val farePrice = decodeField(fields[firstField + 5]).toLong()
        val advance = decodeField(fields[firstField + 6]).toLong()
        val paymentMethod = PaymentMethod.valueOf(decodeField(fields[firstField + 7]))
        val paymentReference = decodeField(fields[firstField + 8])
        // Example: with firstField 5, registeredBy comes from index 14 and personId from index 15.
        val registeredBy = if (authorAware) decodeField(fields[firstField + 9]) else ""
        val personId = if (personAware) decodeField(fields[firstField + 10]) else ""
        val journey = if (journeyAware) PassengerJourney.valueOf(decodeField(fields[firstField + 11])) else PassengerJourney.ROUND_TRIP
        val kind = if (minorAware) PassengerKind.valueOf(decodeField(fields[firstField + 12])) else PassengerKind.ADULT
        val responsibleAdult = if (minorAware) decodeField(fields[firstField + 13]) else ""
        val lapMinors = if (minorAware) decodeLapMinors(decodeField(fields[firstField + 14])) else emptyList()
        val phone = if (v25Aware) decodeField(fields[firstField + 15]) else ""
        // The discount is the only passenger amount range-checked here; a negative value rejects
        // the whole document.
        val discountAmount = if (v25Aware) decodeField(fields[firstField + 16]).toLong().also {
            require(it >= 0) { "Descuento inválido" }
        } else 0L
        val priceNote = if (v25Aware) decodeField(fields[firstField + 17]) else ""
        val priceAuthorizedBy = if (v25Aware) decodeField(fields[firstField + 18]) else ""
        // With firstField 5, the two V26 fields land at indices 24 and 25, just before the leg at
        // 26.
        val alightingPoint = if (v26Aware) decodeField(fields[firstField + 19]) else ""
        val paymentReceiptId = if (v26Aware) decodeField(fields[firstField + 20]) else ""
        return Passenger(
            lastName = lastName,
            firstName = firstName,
            documentType = documentType,
            documentNumber = documentNumber,
            boardingPoint = boardingPoint,
            journey = journey,
            kind = kind,
            responsibleAdult = responsibleAdult,
            lapMinors = lapMinors,
            farePrice = farePrice,
            advance = advance,
            paymentMethod = paymentMethod,
            paymentReference = paymentReference,
            registeredByAccountId = registeredBy,
            personId = personId,
            phone = phone,
            discountAmount = discountAmount,
            priceNote = priceNote,
            priceAuthorizedByAccountId = priceAuthorizedBy,
            alightingPoint = alightingPoint,
            paymentReceiptId = paymentReceiptId,
        )
    }

    /**
     * Legacy layout: the seat is at indices 1 to 3 and nine passenger fields are at 4 to 12.
     * decodePassenger is called with every flag off, so only those nine fields are read.
     */
    private fun decodeKeyAndPassenger(fields: List<String>): Pair<SeatAssignmentKey, Passenger> {
        // Registros de V1/V2: la butaca todavía no pertenecía a un viaje.
        require(fields.size == 13) { "Registro de pasajero legado incompleto" }
        return SeatAssignmentKey(
            internalNumber = decodeField(fields[1]),
            deck = SelectedDeck.valueOf(decodeField(fields[2])),
            seatNumber = decodeField(fields[3]).toInt(),
        ) to decodePassenger(fields, firstField = 4)
    }

    /**
     * Result of matching one legacy list against the trips: the assignments that found exactly one
     * trip, and the quarantined rest with their reason.
     */
    private class LegacyMigration(
        val roster: Map<TripSeatAssignmentKey, Passenger>,
        val quarantined: List<QuarantinedAssignment>,
    )

    /**
     * Example: trips t1 and t2 have internal number 12 and t3 has 15. A legacy seat on 15 is keyed
     * by t3. A seat on 12 is quarantined as AMBIGUOUS_TRIP_MATCH with candidates t1 and t2. A seat
     * on 20 is quarantined as NO_MATCHING_TRIP with no candidates. kind records whether the entry
     * came from passengers or reservations.
     */
    private fun migrateLegacyAssignments(
        legacyAssignments: List<Pair<SeatAssignmentKey, Passenger>>,
        trips: List<Trip>,
        kind: QuarantinedRecordKind,
    ): LegacyMigration {
        val migrated = linkedMapOf<TripSeatAssignmentKey, Passenger>()
        val quarantined = mutableListOf<QuarantinedAssignment>()
        legacyAssignments.forEach { (legacyKey, passenger) ->
            // Sólo migra una asignación cuyo número interno coincide con un único viaje; si no
            // coincide ninguno o varios, queda en cuarentena.
            val matchingTrips = trips.filter { it.internalNumber == legacyKey.internalNumber }
            // Matching compares only the internal number. Candidate ids keep the order of the trip
            // lines in the document.
            when (matchingTrips.size) {
                0 -> quarantined += QuarantinedAssignment(kind, legacyKey, passenger, QuarantineReason.NO_MATCHING_TRIP)
                1 -> migrated[TripSeatAssignmentKey(matchingTrips.single().id, legacyKey)] = passenger
                else -> quarantined += QuarantinedAssignment(
                    kind = kind,
                    seatKey = legacyKey,
                    passenger = passenger,
                    reason = QuarantineReason.AMBIGUOUS_TRIP_MATCH,
                    candidateTripIds = matchingTrips.map { it.id },
                )
            }
        }
        return LegacyMigration(migrated, quarantined)
    }

    /**
     * Each format has one expected size, chosen by the newest flag that is set. From V26 a
     * 28-field line is also accepted, and only a 28-field line yields a purchase id, read from
     * index 27.
     */
    private fun decodeTripKeyAndPassenger(
        fields: List<String>,
        authorAware: Boolean = false,
        personAware: Boolean = false,
        journeyAware: Boolean = false,
        seatLegAware: Boolean = false,
        minorAware: Boolean = false,
        v25Aware: Boolean = false,
        v26Aware: Boolean = false,
    ): Pair<TripSeatAssignmentKey, Passenger> {
        // The counts are the tag, the trip id and three seat fields, plus the passenger fields,
        // plus the leg from V17 on. For example, V16 is 5 + 12 = 17 with no leg, V17 adds the leg
        // for 18, and V25 is 5 + 19 + 1 = 25.
        val expectedFields = when {
            v26Aware -> 27
            v25Aware -> 25
            minorAware -> 21
            seatLegAware -> 18
            journeyAware -> 17
            personAware -> 16
            authorAware -> 15
            else -> 14
        }
        // Snapshots written before the purchase id was kept have one field less.
        require(fields.size == expectedFields || (v26Aware && fields.size == 28)) { "Registro de pasajero V3 incompleto" }
        // El tramo va en el último campo, después de los datos del pasajero.
        val legIndex = if (v26Aware) 26 else if (v25Aware) 24 else if (minorAware) 20 else 17
        // Before V17 there is no leg field and the key defaults to OUTBOUND. The final value 17 of
        // legIndex serves V17, whose passenger data ends at index 16.
        return TripSeatAssignmentKey(
            tripId = decodeField(fields[1]),
            seatKey = SeatAssignmentKey(
                internalNumber = decodeField(fields[2]),
                deck = SelectedDeck.valueOf(decodeField(fields[3])),
                seatNumber = decodeField(fields[4]).toInt(),
                leg = if (seatLegAware) JourneyLeg.valueOf(decodeField(fields[legIndex])) else JourneyLeg.OUTBOUND,
            ),
        ) to decodePassenger(fields, firstField = 5, authorAware, personAware, journeyAware, minorAware, v25Aware, v26Aware)
            .copy(purchaseId = if (fields.size == 28) decodeField(fields[27]) else "")
    }

    /**
     * Uses the trip-scoped passenger layout, but with the kind at index 1 instead of a trip id,
     * and with the reason and candidate ids inserted after the passenger fields. Every count is
     * therefore two more than the matching passenger line, and no purchase id is read.
     */
    private fun decodeQuarantined(
        fields: List<String>,
        authorAware: Boolean = false,
        personAware: Boolean = false,
        journeyAware: Boolean = false,
        seatLegAware: Boolean = false,
        minorAware: Boolean = false,
        v25Aware: Boolean = false,
        v26Aware: Boolean = false,
    ): QuarantinedAssignment {
        val expectedFields = when {
            v26Aware -> 29
            v25Aware -> 27
            minorAware -> 23
            seatLegAware -> 20
            journeyAware -> 19
            personAware -> 18
            authorAware -> 17
            else -> 16
        }
        require(fields.size == expectedFields) { "Registro de cuarentena incompleto" }
        // The reason follows the last passenger field. For V18 the passenger runs 5 to 19, so the
        // reason is at 20, the candidates at 21 and the leg at 22. seatLegAware adds no passenger
        // field, so V17 shares the index 17 with V16 and puts its leg after the candidates, at 19.
        val reasonIndex = when {
            v26Aware -> 26
            v25Aware -> 24
            minorAware -> 20
            journeyAware -> 17
            personAware -> 16
            authorAware -> 15
            else -> 14
        }
        // An unknown reason name throws from valueOf before the candidate check runs.
        val reason = QuarantineReason.valueOf(decodeField(fields[reasonIndex]))
        // Los viajes candidatos deben corresponder al motivo de la cuarentena.
        val candidateTripIds = decodeTripIds(decodeField(fields[reasonIndex + 1]))
        require(
            when (reason) {
                // A NO_MATCHING_TRIP line with any candidates is refused, and so is an
                // AMBIGUOUS_TRIP_MATCH line with none.
                QuarantineReason.NO_MATCHING_TRIP -> candidateTripIds.isEmpty()
                QuarantineReason.AMBIGUOUS_TRIP_MATCH -> candidateTripIds.isNotEmpty()
            },
        ) { "Candidatos de cuarentena incompatibles con el motivo" }
        return QuarantinedAssignment(
            kind = QuarantinedRecordKind.valueOf(decodeField(fields[1])),
            seatKey = SeatAssignmentKey(
                internalNumber = decodeField(fields[2]),
                deck = SelectedDeck.valueOf(decodeField(fields[3])),
                seatNumber = decodeField(fields[4]).toInt(),
                leg = if (seatLegAware) JourneyLeg.valueOf(decodeField(fields[if (v26Aware) 28 else if (v25Aware) 26 else if (minorAware) 22 else 19])) else JourneyLeg.OUTBOUND,
            ),
            passenger = decodePassenger(fields, firstField = 5, authorAware, personAware, journeyAware, minorAware, v25Aware, v26Aware),
            reason = reason,
            candidateTripIds = candidateTripIds,
        )
    }

    /**
     * Field positions never move between formats, and newer formats only append, so each flag just
     * enables reading one more index. From V9 on, the reversal id and void reason at 12 and 13 are
     * always present.
     */
    private fun decodePayment(
        fields: List<String>,
        conceptAware: Boolean,
        seatLegAware: Boolean,
        receiptAware: Boolean,
        timeAware: Boolean,
    ): PaymentRecord {
        // Sin concepto, un cobro trae 12 campos, o 14 si incluye reversión y motivo de anulación.
        require(fields.size in when {
            timeAware -> setOf(18)
            receiptAware -> setOf(17)
            seatLegAware -> setOf(16)
            conceptAware -> setOf(15)
            else -> setOf(12, 14)
        }) { "Registro de cobro incompleto" }
        // Formats without these fields default to the COBRO concept and the OUTBOUND leg.
        val concept = if (conceptAware) PaymentConcept.valueOf(decodeField(fields[14])) else PaymentConcept.COBRO
        val seatKeyLeg = if (seatLegAware) JourneyLeg.valueOf(decodeField(fields[15])) else JourneyLeg.OUTBOUND
        val amount = decodeField(fields[6]).toLong()
        // Every stored payment must have a positive amount; zero or a negative value rejects the
        // document.
        require(amount > 0) { "Importe de cobro inválido" }
        return PaymentRecord(
            id = decodeField(fields[1]),
            tripId = decodeField(fields[2]),
            seatKey = SeatAssignmentKey(
                internalNumber = decodeField(fields[3]),
                deck = SelectedDeck.valueOf(decodeField(fields[4])),
                seatNumber = decodeField(fields[5]).toInt(),
                leg = seatKeyLeg,
            ),
            amount = amount,
            method = PaymentMethod.valueOf(decodeField(fields[7])),
            status = PaymentStatus.valueOf(decodeField(fields[8])),
            reference = decodeField(fields[9]),
            registeredByAccountId = decodeField(fields[10]),
            resolvedByAccountId = decodeField(fields[11]),
            reversalOfPaymentId = if (fields.size >= 14) decodeField(fields[12]) else "",
            voidReason = if (fields.size >= 14) decodeField(fields[13]) else "",
            concept = concept,
            receiptId = if (receiptAware) decodeField(fields[16]) else "",
            atMillis = if (timeAware) decodeField(fields[17]).toLong() else 0L,
        )
    }

    /**
     * Rows are joined with ';', and each row is its left cells, '~', then its right cells. For
     * example, seats 1 and 2 on the left and seat 3 on the right give S1,S2~S3. A deck with no
     * rows gives an empty string, which decodeDeck maps back to an empty layout.
     */
    private fun encodeDeck(deck: DeckLayout): String = deck.rows.joinToString(";") { row ->
        encodeCells(row.left) + "~" + encodeCells(row.right)
    }

    /**
     * A seat becomes 'S' plus its number, and a feature becomes 'F' plus its Base64 label. A label
     * may therefore contain ',', ';' or '~' without breaking the row syntax.
     */
    private fun encodeCells(cells: List<MapCell>): String = cells.joinToString(",") { cell ->
        when (cell) {
            is SeatCell -> "S${cell.number}"
            is FeatureCell -> "F${encode(cell.label)}"
        }
    }

    /**
     * Each row must split into exactly two sides on '~'. Either side may be empty, which gives an
     * empty cell list for that side.
     */
    private fun decodeDeck(serialized: String): DeckLayout {
        if (serialized.isEmpty()) return DeckLayout(emptyList())
        return DeckLayout(serialized.split(';').map { row ->
            val sides = row.split('~')
            require(sides.size == 2) { "Fila de mapa incompleta" }
            SeatRow(left = decodeCells(sides[0]), right = decodeCells(sides[1]))
        })
    }

    /**
     * Each cell needs a type letter and at least one more character. S12 becomes SeatCell(12), S0
     * and Sx are refused, and F followed by Base64 becomes a feature cell with the decoded label.
     */
    private fun decodeCells(serialized: String): List<MapCell> {
        if (serialized.isEmpty()) return emptyList()
        return serialized.split(',').map { cell ->
            require(cell.length >= 2) { "Celda de mapa incompleta" }
            val content = cell.substring(1)
            when (cell.first()) {
                'S' -> {
                    val number = content.toIntOrNull() ?: error("Butaca inválida")
                    require(number > 0) { "Butaca inválida" }
                    SeatCell(number)
                }
                'F' -> FeatureCell(decodeField(content))
                else -> error("Celda de mapa desconocida")
            }
        }
    }

    /**
     * The counts are 15 without the advance fields, 17 once the sender document and paid amount
     * are added at 15 and 16, 18 with the receipt id at 17, and 21 with quantity, unit price and
     * collection parcel id at 18 to 20.
     */
    private fun decodeParcel(fields: List<String>, advanceAware: Boolean, receiptAware: Boolean, v25Aware: Boolean): TripParcel {
        // Sin adelanto registrado, el bulto se considera pagado por completo; sin cantidad, es uno.
        require(fields.size == (if (v25Aware) 21 else if (receiptAware) 18 else if (advanceAware) 17 else 15)) { "Registro de bulto incompleto" }
        val id = decodeField(fields[1])
        // The id must be non-blank, the amount positive and atMillis not negative; a parcel with a
        // zero amount rejects the document.
        require(id.isNotBlank()) { "Bulto sin identificador" }
        val amount = decodeField(fields[7]).toLong()
        require(amount > 0) { "Importe de bulto inválido" }
        val atMillis = decodeField(fields[12]).toLong()
        require(atMillis >= 0) { "Momento de bulto inválido" }
        return TripParcel(
            id = id,
            tripId = decodeField(fields[2]),
            kind = ParcelKind.valueOf(decodeField(fields[3])),
            description = decodeField(fields[4]),
            senderName = decodeField(fields[5]),
            senderDocument = if (advanceAware) decodeField(fields[15]) else "",
            receiverName = decodeField(fields[6]),
            amount = amount,
            paidAmount = if (advanceAware) decodeField(fields[16]).toLong() else amount,
            method = PaymentMethod.valueOf(decodeField(fields[8])),
            status = PaymentStatus.valueOf(decodeField(fields[9])),
            registeredByAccountId = decodeField(fields[10]),
            resolvedByAccountId = decodeField(fields[11]),
            atMillis = atMillis,
            reversalOfParcelId = decodeField(fields[13]),
            voidReason = decodeField(fields[14]),
            receiptId = if (receiptAware) decodeField(fields[17]) else "",
            quantity = if (v25Aware) decodeField(fields[18]).toInt().also {
                // A stored quantity of 0 is refused, while a unit price of 0 is accepted.
                require(it >= 1) { "Cantidad de bultos inválida" }
            } else 1,
            unitPrice = if (v25Aware) decodeField(fields[19]).toLong().also {
                require(it >= 0) { "Precio por bulto inválido" }
            } else 0L,
            collectionOfParcelId = if (v25Aware) decodeField(fields[20]) else "",
        )
    }

    /**
     * The source and destination accounts must differ, so a handover from an account to itself is
     * refused. The declared and resolved times at 8 and 9 must both be non-negative.
     */
    private fun decodeCashHandover(fields: List<String>, kindAware: Boolean): CashHandover {
        // Un documento sin tipo de movimiento sólo podía registrar rendiciones.
        require(fields.size == if (kindAware) 12 else 11) { "Registro de entrega de caja incompleto" }
        val id = decodeField(fields[1])
        require(id.isNotBlank()) { "Entrega sin identificador" }
        val amount = decodeField(fields[3]).toLong()
        require(amount > 0) { "Importe de entrega inválido" }
        val from = decodeField(fields[4])
        val to = decodeField(fields[5])
        require(from != to) { "Entrega de caja sin dos partes" }
        val declaredAt = decodeField(fields[8]).toLong()
        val resolvedAt = decodeField(fields[9]).toLong()
        require(declaredAt >= 0 && resolvedAt >= 0) { "Momento de entrega inválido" }
        return CashHandover(
            id = id,
            tripId = decodeField(fields[2]),
            amount = amount,
            fromAccountId = from,
            toAccountId = to,
            status = CashHandoverStatus.valueOf(decodeField(fields[6])),
            note = decodeField(fields[7]),
            declaredAtMillis = declaredAt,
            resolvedAtMillis = resolvedAt,
            rejectionReason = decodeField(fields[10]),
            kind = if (kindAware) CashMovementKind.valueOf(decodeField(fields[11])) else CashMovementKind.SETTLEMENT,
        )
    }

    /**
     * The counts are 11 without a receipt id, 12 with the receipt id at 11, and 14 with supplier
     * and place at 12 and 13.
     */
    private fun decodeExpense(fields: List<String>, receiptAware: Boolean, v25Aware: Boolean): TripExpense {
        require(fields.size == (if (v25Aware) 14 else if (receiptAware) 12 else 11)) { "Registro de gasto incompleto" }
        val id = decodeField(fields[1])
        require(id.isNotBlank()) { "Gasto sin identificador" }
        val amount = decodeField(fields[3]).toLong()
        require(amount > 0) { "Importe de gasto inválido" }
        val atMillis = decodeField(fields[8]).toLong()
        require(atMillis >= 0) { "Momento de gasto inválido" }
        return TripExpense(
            id = id,
            tripId = decodeField(fields[2]),
            amount = amount,
            concept = ExpenseConcept.valueOf(decodeField(fields[4])),
            method = PaymentMethod.valueOf(decodeField(fields[5])),
            description = decodeField(fields[6]),
            registeredByAccountId = decodeField(fields[7]),
            atMillis = atMillis,
            reversalOfExpenseId = decodeField(fields[9]),
            voidReason = decodeField(fields[10]),
            receiptId = if (receiptAware) decodeField(fields[11]) else "",
            supplier = if (v25Aware) decodeField(fields[12]) else "",
            place = if (v25Aware) decodeField(fields[13]) else "",
        )
    }

    /**
     * Reviews are tied to an expense id that must be non-blank. decode keeps every review it
     * reads, including several for the same expense.
     */
    private fun decodeExpenseReview(fields: List<String>): ExpenseReview {
        require(fields.size == 7) { "Revisión de gasto incompleta" }
        val expenseId = decodeField(fields[1])
        require(expenseId.isNotBlank()) { "Revisión sin gasto" }
        val atMillis = decodeField(fields[6]).toLong()
        require(atMillis >= 0) { "Momento de revisión inválido" }
        return ExpenseReview(
            expenseId = expenseId,
            tripId = decodeField(fields[2]),
            verdict = ExpenseVerdict.valueOf(decodeField(fields[3])),
            note = decodeField(fields[4]),
            reviewerAccountId = decodeField(fields[5]),
            atMillis = atMillis,
        )
    }

    /**
     * Declared cash may be zero but not negative, and the trip id must be non-blank.
     */
    private fun decodeSettlementSubmission(fields: List<String>): SettlementSubmission {
        require(fields.size == 6) { "Rendición presentada incompleta" }
        val tripId = decodeField(fields[1])
        require(tripId.isNotBlank()) { "Rendición sin viaje" }
        val declaredCash = decodeField(fields[3]).toLong()
        require(declaredCash >= 0) { "Efectivo declarado inválido" }
        val atMillis = decodeField(fields[5]).toLong()
        require(atMillis >= 0) { "Momento de rendición inválido" }
        return SettlementSubmission(
            tripId = tripId,
            accountId = decodeField(fields[2]),
            declaredCash = declaredCash,
            note = decodeField(fields[4]),
            atMillis = atMillis,
        )
    }

    /**
     * The leg is always read from index 5, because this record type is accepted only when v25Aware
     * is true.
     */
    private fun decodeSeatEvent(fields: List<String>): SeatEvent {
        require(fields.size == 10) { "Evento de butaca incompleto" }
        val tripId = decodeField(fields[1])
        require(tripId.isNotBlank()) { "Evento sin viaje" }
        val atMillis = decodeField(fields[9]).toLong()
        require(atMillis >= 0) { "Momento de evento inválido" }
        return SeatEvent(
            tripId = tripId,
            seatKey = SeatAssignmentKey(
                internalNumber = decodeField(fields[2]),
                deck = SelectedDeck.valueOf(decodeField(fields[3])),
                seatNumber = decodeField(fields[4]).toInt(),
                leg = JourneyLeg.valueOf(decodeField(fields[5])),
            ),
            kind = SeatEventKind.valueOf(decodeField(fields[6])),
            detail = decodeField(fields[7]),
            actorAccountId = decodeField(fields[8]),
            atMillis = atMillis,
        )
    }

    /**
     * The version must be at least 1, and retired must be exactly "true" or "false", because
     * toBooleanStrict rejects any other text. After the decks are parsed, a coach whose seatCount
     * is not above zero is refused.
     */
    private fun decodeCoach(fields: List<String>): Coach {
        require(fields.size == 8) { "Registro de coche incompleto" }
        val id = decodeField(fields[1])
        require(id.isNotBlank()) { "Coche sin identificador" }
        val coachVersion = decodeField(fields[4]).toInt()
        require(coachVersion >= 1) { "Versión de coche inválida" }
        val coach = Coach(
            id = id,
            internalNumber = decodeField(fields[2]),
            plate = decodeField(fields[3]),
            version = coachVersion,
            upperDeck = decodeDeck(decodeField(fields[5])),
            lowerDeck = decodeDeck(decodeField(fields[6])),
            retired = decodeField(fields[7]).toBooleanStrict(),
        )
        require(coach.seatCount > 0) { "Coche sin butacas" }
        return coach
    }

    /**
     * Both the receipt id and the trip id must be non-blank, and the archiving time must not be
     * negative.
     */
    private fun decodeReceiptArchive(fields: List<String>): ReceiptArchiveEntry {
        require(fields.size == 6) { "Constancia de comprobante archivado incompleta" }
        val receiptId = decodeField(fields[1])
        require(receiptId.isNotBlank()) { "Constancia sin comprobante" }
        val tripId = decodeField(fields[2])
        require(tripId.isNotBlank()) { "Constancia sin viaje" }
        val atMillis = decodeField(fields[5]).toLong()
        require(atMillis >= 0) { "Momento de archivado invalido" }
        return ReceiptArchiveEntry(
            receiptId = receiptId,
            tripId = tripId,
            destination = decodeField(fields[3]),
            archivedByAccountId = decodeField(fields[4]),
            atMillis = atMillis,
        )
    }

    /**
     * A change must move between two different statuses; from equal to to is refused.
     */
    private fun decodeTripStatusChange(fields: List<String>): TripStatusChange {
        require(fields.size == 7) { "Registro de cambio de estado incompleto" }
        val tripId = decodeField(fields[1])
        require(tripId.isNotBlank()) { "Cambio de estado sin viaje" }
        val from = TripStatus.valueOf(decodeField(fields[2]))
        val to = TripStatus.valueOf(decodeField(fields[3]))
        require(from != to) { "Cambio de estado sin cambio" }
        val atMillis = decodeField(fields[6]).toLong()
        require(atMillis >= 0) { "Momento de cambio de estado inválido" }
        return TripStatusChange(
            tripId = tripId,
            from = from,
            to = to,
            actorAccountId = decodeField(fields[4]),
            reason = decodeField(fields[5]),
            atMillis = atMillis,
        )
    }

    /**
     * A person must have a non-blank id and document number. When the record has only 7 fields,
     * getOrNull gives null and the phone becomes empty.
     */
    private fun decodePerson(fields: List<String>): Person {
        // Snapshots written before the phone was kept have one field less.
        require(fields.size == 7 || fields.size == 8) { "Registro de persona incompleto" }
        val id = decodeField(fields[1])
        require(id.isNotBlank()) { "Persona sin identificador" }
        val documentType = PassengerDocumentType.valueOf(decodeField(fields[2]))
        val documentNumber = decodeField(fields[3])
        require(documentNumber.isNotBlank()) { "Persona sin documento" }
        return Person(
            id = id,
            documentType = documentType,
            documentNumber = documentNumber,
            lastName = decodeField(fields[4]),
            firstName = decodeField(fields[5]),
            boardingPoint = decodeField(fields[6]),
            phone = fields.getOrNull(7)?.let { decodeField(it) }.orEmpty(),
        )
    }

    /**
     * The counts are 8 before legs, 9 with the leg at 8, and 10 with the closing time at 9. An
     * empty id field gives an empty set. Otherwise each ';'-separated id must be non-blank, so a
     * doubled separator is refused, and repeated ids collapse in the set.
     */
    private fun decodeClosure(fields: List<String>, seatLegAware: Boolean, v25Aware: Boolean): SeatAssignmentClosure {
        require(fields.size == if (v25Aware) 10 else if (seatLegAware) 9 else 8) { "Registro de cierre de butaca incompleto" }
        val closedPaymentIds = decodeField(fields[5]).let { serialized ->
            if (serialized.isEmpty()) {
                emptySet()
            } else {
                serialized.split(';').also { ids ->
                    require(ids.all { it.isNotBlank() }) { "Lista de cobros archivados incompleta" }
                }.toSet()
            }
        }
        return SeatAssignmentClosure(
            tripId = decodeField(fields[1]),
            seatKey = SeatAssignmentKey(
                internalNumber = decodeField(fields[2]),
                deck = SelectedDeck.valueOf(decodeField(fields[3])),
                seatNumber = decodeField(fields[4]).toInt(),
                leg = if (seatLegAware) JourneyLeg.valueOf(decodeField(fields[8])) else JourneyLeg.OUTBOUND,
            ),
            closedPaymentIds = closedPaymentIds,
            reason = decodeField(fields[6]),
            closedByAccountId = decodeField(fields[7]),
            atMillis = if (v25Aware) decodeField(fields[9]).toLong().also {
                require(it >= 0) { "Momento de cierre inválido" }
            } else 0L,
        )
    }

    /**
     * Each id is Base64-encoded before joining, so ids containing ';' survive. record then encodes
     * the joined string once more.
     */
    private fun encodeTripIds(tripIds: List<String>): String =
        tripIds.joinToString(";") { encode(it) }

    /**
     * Reverses encodeTripIds; an empty field means no candidates, and any blank element rejects
     * the list.
     */
    private fun decodeTripIds(serialized: String): List<String> {
        if (serialized.isEmpty()) return emptyList()
        val encoded = serialized.split(';')
        require(encoded.all { it.isNotBlank() }) { "Lista de viajes candidatos incompleta" }
        return encoded.map { decodeField(it) }
    }

    /**
     * The counts are 17 for V1, 15 for V2 to V5, 16 for V7 to V11, and 18 or 19 from V12 on,
     * except V15, which needs 20. For V1 only indices 1 to 13 are read. oneWay is true only for a
     * 19-field line whose index 18 is exactly "true".
     */
    private fun decodeTrip(
        fields: List<String>,
        v1: Boolean,
        archivedAware: Boolean,
        coachAware: Boolean,
        tripLegAware: Boolean,
    ): Trip {
        val expectedFields = when {
            v1 -> 17
            tripLegAware -> 20
            coachAware -> 18
            archivedAware -> 16
            else -> 15
        }
        // Snapshots written before the one-way flag was kept have one field less.
        require(fields.size == expectedFields || (expectedFields == 18 && fields.size == 19)) { "Registro de viaje incompleto" }
        // Each account may appear in at most one grant; two grants for the same account id reject
        // the trip.
        val grants = if (v1) emptyList() else decodeGrants(decodeField(fields[14])).also { decodedGrants ->
            require(decodedGrants.map { it.accountId }.distinct().size == decodedGrants.size) {
                "Grant duplicado para una cuenta"
            }
        }
        // Antes de V7 ningún viaje podía archivarse, por lo que la ausencia del campo prueba que
        // todos los históricos estaban activos. Desde V7 el campo es obligatorio y no se adivina.
        return Trip(
            id = decodeField(fields[1]),
            date = decodeField(fields[2]),
            time = decodeField(fields[3]),
            origin = decodeField(fields[4]),
            destination = decodeField(fields[5]),
            durationDays = decodeField(fields[6]).toInt(),
            internalNumber = decodeField(fields[7]),
            plate = decodeField(fields[8]),
            coordinator = decodeField(fields[9]),
            contractor = decodeField(fields[10]),
            contract = TripContract(
                totalAmount = decodeField(fields[11]).toLong(),
                advanceAmount = decodeField(fields[12]).toLong(),
            ),
            status = TripStatus.valueOf(decodeField(fields[13])),
            accountGrants = grants,
            archived = if (archivedAware) decodeField(fields[15]).toBooleanStrict() else false,
            coachId = if (coachAware) decodeField(fields[16]) else "",
            coachVersion = if (coachAware) decodeField(fields[17]).toInt() else 0,
            oneWay = fields.size == 19 && decodeField(fields[18]).toBooleanStrict(),
        )
    }

    /**
     * Each grant is written as the Base64 account id, ':', capability names joined with ',', ':',
     * and the role name. Sorting by account id and by capability name makes equal grant sets
     * encode identically. Enum names and Base64 contain no ':' or ';', so decodeGrants can split
     * on them directly.
     */
    private fun encodeGrants(grants: List<TripAccountGrant>): String =
        grants.sortedBy { it.accountId }.joinToString(";") { grant ->
            val capabilities = grant.capabilities
                .sortedBy { it.name }
                .joinToString(",") { it.name }
            "${encode(grant.accountId)}:$capabilities:${grant.grantedByRole.name}"
        }

    /**
     * The split uses limit 3, so any further ':' stays in the role part, which must then be a
     * valid UserRole name. Example: a grant with role OWNER or ADMIN is accepted, while any other
     * valid role is refused with "Autoridad de grant no estructural".
     */
    private fun decodeGrants(serialized: String): List<TripAccountGrant> {
        if (serialized.isEmpty()) return emptyList()
        return serialized.split(';').map { encodedGrant ->
            require(encodedGrant.isNotBlank()) { "Grant vacío" }
            val parts = encodedGrant.split(':', limit = 3)
            require(parts.size >= 2) { "Grant incompleto" }
            val accountId = decodeField(parts[0])
            require(accountId.isNotBlank()) { "Grant sin cuenta" }
            // An empty capability part splits into one empty name and fails the blank check, so
            // every grant needs at least one named capability.
            val capabilityNames = parts[1].split(',')
            require(capabilityNames.all { it.isNotBlank() }) { "Grant sin capacidad" }
            val capabilities = capabilityNames.map { TripCapability.valueOf(it) }.toSet()
            require(capabilities.isNotEmpty()) { "Grant sin capacidades" }
            // Un grant sin autoridad registrada se lee como otorgado por un administrador.
            val grantedByRole = if (parts.size == 2) UserRole.ADMIN else parts[2].let { serialized ->
                require(serialized.isNotBlank()) { "Grant sin autoridad" }
                UserRole.valueOf(serialized)
            }
            require(grantedByRole == UserRole.OWNER || grantedByRole == UserRole.ADMIN) {
                "Autoridad de grant no estructural"
            }
            TripAccountGrant(accountId = accountId, capabilities = capabilities, grantedByRole = grantedByRole)
        }
    }

    /**
     * The tag is written as plain text and every value is Base64-encoded. For example,
     * "tripstatus" with six values yields the seven fields decodeTripStatusChange requires.
     */
    private fun record(type: String, vararg values: String): String =
        (listOf(type) + values.map { encode(it) }).joinToString("|")

    /**
     * Standard Base64 of the UTF-8 bytes. Its alphabet is letters, digits, '+', '/' and '=', so
     * none of the separators '|', ';', '~', ',' or ':' ever appears in an encoded value.
     */
    private fun encode(value: String): String =
        Base64.getEncoder().encodeToString(value.toByteArray(StandardCharsets.UTF_8))

    /**
     * Invalid Base64, such as a stray separator inside a field, throws IllegalArgumentException.
     * Bytes that are not valid UTF-8 are replaced by String(bytes, charset) rather than rejected.
     */
    private fun decodeField(value: String): String =
        String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8)

    /**
     * Internal numbers compare as text, so "10" sorts before "9", while seat numbers compare as
     * Int, so seat 3 comes before seat 10. The leg is not part of the order, so entries for the
     * same seat on both legs keep their map order, because sortedWith is stable.
     */
    private fun keyComparator(): Comparator<Map.Entry<TripSeatAssignmentKey, Passenger>> = compareBy(
        { it.key.tripId },
        { it.key.seatKey.internalNumber },
        { it.key.seatKey.deck.name },
        { it.key.seatKey.seatNumber },
    )
}
