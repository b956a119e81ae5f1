/*
 * Converts seat assignments, passengers, audit events and people between domain types and
 * string-keyed maps stored as cloud documents with Spanish field names. A seat document's id is
 * built by documentId from leg, deck and seat number. A round-trip passenger also gets a mirror
 * document from encodeReflection, which has no passenger block and points back through "par".
 * decodeSeat skips mirrors, so each occupant is read only from its original. Decoders return null
 * when an id, event kind or journey code does not match. Unknown enum names inside a passenger or
 * person fall back to fixed defaults. The object holds no state.
 */
package com.belrator.app.cloud

import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.people.Person
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.LapMinor
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PassengerJourney
import com.belrator.app.seatmap.PassengerKind
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck

/**
 * Conversión entre los tipos de dominio de las butacas y los documentos de la
 * nube.
 */
object CloudSeats {

    // ─── Butacas ─────────────────────────────────────────────────────────────

    /** "IDA_ALTA_12": tramo, piso y número de butaca. */
    fun documentId(key: SeatAssignmentKey): String =
        "${legCode(key.leg)}_${deckCode(key.deck)}_${key.seatNumber}"

    /** El casillero espejo del otro tramo. */
    fun pairId(key: SeatAssignmentKey): String =
        documentId(key.copy(leg = key.leg.other))

    /** Inversa de [documentId] + el interno del viaje dueño del documento.
     *  Null si el id de documento no responde al formato (o a una casilla
     *  que no existe), para descartar datos corruptos en vez de reventar. */
    fun keyOf(documentId: String, internalNumber: String): SeatAssignmentKey? {
        // For example, "IDA_ALTA_12" splits into ["IDA", "ALTA", "12"]. This works only because no
        // leg or deck code contains an underscore.
        val parts = documentId.split('_')
        // Two or four parts, such as a journey code like "IDA_Y_VUELTA" with a suffix, are
        // rejected here.
        if (parts.size != 3) return null
        // Codes are matched by searching every enum entry through legCode, so the code table below
        // is the only mapping in both directions.
        val leg = JourneyLeg.entries.find { legCode(it) == parts[0] } ?: return null
        val deck = SelectedDeck.entries.find { deckCode(it) == parts[1] } ?: return null
        // "0", "-3" and "12a" all yield null, so seat numbers start at 1.
        val seatNumber = parts[2].toIntOrNull()?.takeIf { it >= 1 } ?: return null
        // The internal number comes from the caller, not from the id, so the same id can exist
        // under different internal numbers.
        return SeatAssignmentKey(internalNumber, deck, seatNumber, leg)
    }

    /**
     * These strings are written into stored ids. Changing one makes keyOf reject every existing
     * document that uses the old code.
     */
    private fun legCode(leg: JourneyLeg) = when (leg) {
        JourneyLeg.OUTBOUND -> "IDA"
        JourneyLeg.RETURN -> "VUELTA"
    }

    private fun deckCode(deck: SelectedDeck) = when (deck) {
        SelectedDeck.UPPER -> "ALTA"
        SelectedDeck.LOWER -> "BAJA"
    }

    /** Un documento de butaca tal como se guarda en la nube. */
    fun encodeSeat(
        key: SeatAssignmentKey,
        saleId: String,
        occupant: SeatOccupant,
        movedFrom: String? = null,
    ): Map<String, Any?> = buildMap {
        // decodeSeat looks the occupancy up by this code, so codes must stay distinct.
        put("tipo", occupant.occupancy.code)
        put("venta", saleId)
        put("cuenta", occupant.passenger.registeredByAccountId)
        // On decode, this root value overrides the passenger's journey, because the passenger
        // block below does not store one.
        put("recorrido", journeyCode(occupant.passenger.journey))
        // Solo los de ida y vuelta tienen espejo; los solo-tramo no reflejan.
        put("par", if (occupant.passenger.journey == PassengerJourney.ROUND_TRIP) pairId(key) else "")
        put("interno", key.internalNumber)
        // Writing false keeps decodeSeat reading this document. Only mirrors set it to true.
        put("reflejo", false)
        // Only the original document carries the passenger block. The mirror written by
        // encodeReflection omits it.
        put("pasajero", encodePassenger(occupant.passenger))
        // Solo cuando la butaca viene de otro asiento: guarda el origen.
        if (movedFrom != null) put("movidaDesde", movedFrom)
    }

    /** El documento espejo: apunta al original, sin reflejo recursivo. */
    fun encodeReflection(
        key: SeatAssignmentKey,
        saleId: String,
        occupant: SeatOccupant,
        movedFrom: String? = null,
    ): Map<String, Any?> = buildMap {
        put("tipo", occupant.occupancy.code)
        put("venta", saleId)
        put("cuenta", occupant.passenger.registeredByAccountId)
        // The journey is fixed to round trip whatever the occupant's own journey is.
        put("recorrido", journeyCode(PassengerJourney.ROUND_TRIP))
        // The pointer is documentId(key). The mirror points at the original only when key is the
        // original's key, as with the document stored at pairId(key).
        put("par", documentId(key))
        put("interno", key.internalNumber)
        // This flag makes decodeSeat return null, so mirrors never produce a CloudSeat.
        put("reflejo", true)
        // El espejo acompaña el viaje del original: misma trazabilidad.
        if (movedFrom != null) put("movidaDesde", movedFrom)
    }

    /** Null = documento inválido o espejo (los espejos se saltean). */
    fun decodeSeat(documentId: String, data: Map<String, Any?>): CloudSeat? {
        if (CloudFields.boolean(data, "reflejo")) return null
        // The internal number is read from the document body. A missing or malformed id makes the
        // whole document null.
        val key = keyOf(documentId, CloudFields.string(data, "interno")) ?: return null
        // The raw value is compared with each code, so a non-string or unknown "tipo" drops the
        // document.
        val occupancy = SeatOccupancy.entries.find { it.code == data["tipo"] } ?: return null
        val journey = journeyOf(CloudFields.string(data, "recorrido")) ?: return null
        // decodePassenger returns null for an empty map. This also rejects any document without a
        // "pasajero" block.
        val passenger = decodePassenger(CloudFields.map(data, "pasajero")) ?: return null
        // El dato raíz del recorrido manda sobre el que pudiera venir dentro
        // del bloque pasajero (mismo dato, una sola fuente).
        return CloudSeat(
            key = key,
            saleId = CloudFields.string(data, "venta"),
            occupant = SeatOccupant(occupancy, passenger.copy(journey = journey)),
        )
    }

    /**
     * This reads only "venta", which both originals and mirrors carry, so it also works on mirror
     * documents.
     */
    fun saleIdOf(data: Map<String, Any?>): String = CloudFields.string(data, "venta")

    /**
     * Unlike leg and deck codes, these contain underscores. That is fine because they are stored
     * as field values and never split.
     */
    fun journeyCode(journey: PassengerJourney) = when (journey) {
        PassengerJourney.ROUND_TRIP -> "IDA_Y_VUELTA"
        PassengerJourney.OUTBOUND_ONLY -> "SOLO_IDA"
        PassengerJourney.RETURN_ONLY -> "SOLO_VUELTA"
    }

    /**
     * An unknown code gives null, and decodeSeat then discards the whole seat.
     */
    private fun journeyOf(code: String): PassengerJourney? =
        PassengerJourney.entries.find { journeyCode(it) == code }

    fun encodePassenger(passenger: Passenger): Map<String, Any?> = buildMap {
        put("apellido", passenger.lastName)
        put("nombre", passenger.firstName)
        // Enums are stored by constant name. Renaming a constant makes old documents fall back to
        // the defaults in decodePassenger.
        put("tipoDocumento", passenger.documentType.name)
        put("documento", passenger.documentNumber)
        put("subeEn", passenger.boardingPoint)
        put("bajaEn", passenger.alightingPoint)
        put("clase", passenger.kind.name)
        put("responsable", passenger.responsibleAdult)
        // Each lap minor is stored as a nested map with its own name and document fields.
        put("menores", passenger.lapMinors.map {
            mapOf(
                "apellido" to it.lastName,
                "nombre" to it.firstName,
                "tipoDocumento" to it.documentType.name,
                "documento" to it.documentNumber,
            )
        })
        // Amounts are stored as Long values and read back with CloudFields.long.
        put("precio", passenger.farePrice)
        put("adelanto", passenger.advance)
        put("formaDePago", passenger.paymentMethod.name)
        put("referencia", passenger.paymentReference)
        put("cargadoPor", passenger.registeredByAccountId)
        put("persona", passenger.personId)
        put("telefono", passenger.phone)
        put("descuento", passenger.discountAmount)
        put("notaDePrecio", passenger.priceNote)
        put("precioAutorizadoPor", passenger.priceAuthorizedByAccountId)
        put("comprobante", passenger.paymentReceiptId)
        // Vacío se omite.
        if (passenger.purchaseId.isNotBlank()) put("compra", passenger.purchaseId)
    }

    /**
     * The journey is not read here, so callers such as decodeSeat must set it. Unknown names fall
     * back to OTRO document type, ADULT kind and EFECTIVO payment.
     */
    fun decodePassenger(data: Map<String, Any?>): Passenger? {
        // Only a completely empty map is rejected. A map with just some fields still builds a
        // passenger.
        if (data.isEmpty()) return null
        return Passenger(
            lastName = CloudFields.string(data, "apellido"),
            firstName = CloudFields.string(data, "nombre"),
            documentType = PassengerDocumentType.entries
                .find { it.name == data["tipoDocumento"] } ?: PassengerDocumentType.OTRO,
            documentNumber = CloudFields.string(data, "documento"),
            boardingPoint = CloudFields.string(data, "subeEn"),
            kind = PassengerKind.entries.find { it.name == data["clase"] } ?: PassengerKind.ADULT,
            responsibleAdult = CloudFields.string(data, "responsable"),
            lapMinors = CloudFields.list(data, "menores").map { item ->
                val m = CloudFields.map(item)
                // Here a missing or unknown minor document type defaults to DNI, unlike the OTRO
                // default used for the passenger.
                LapMinor(
                    lastName = CloudFields.string(m, "apellido"),
                    firstName = CloudFields.string(m, "nombre"),
                    documentType = PassengerDocumentType.entries
                        .find { it.name == m["tipoDocumento"] } ?: PassengerDocumentType.DNI,
                    documentNumber = CloudFields.string(m, "documento"),
                )
            },
            farePrice = CloudFields.long(data, "precio"),
            advance = CloudFields.long(data, "adelanto"),
            paymentMethod = PaymentMethod.entries.find { it.name == data["formaDePago"] }
                ?: PaymentMethod.EFECTIVO,
            paymentReference = CloudFields.string(data, "referencia"),
            registeredByAccountId = CloudFields.string(data, "cargadoPor"),
            personId = CloudFields.string(data, "persona"),
            phone = CloudFields.string(data, "telefono"),
            discountAmount = CloudFields.long(data, "descuento"),
            priceNote = CloudFields.string(data, "notaDePrecio"),
            priceAuthorizedByAccountId = CloudFields.string(data, "precioAutorizadoPor"),
            alightingPoint = CloudFields.string(data, "bajaEn"),
            paymentReceiptId = CloudFields.string(data, "comprobante"),
            purchaseId = CloudFields.string(data, "compra"),
        )
    }

    // ─── Auditoría ───────────────────────────────────────────────────────────

    fun encodeEvent(event: SeatEvent): Map<String, Any?> = mapOf(
        "autor" to event.actorAccountId,
        "que" to event.kind.name,
        "casillero" to documentId(event.seatKey),
        "interno" to event.seatKey.internalNumber,
        "detalle" to event.detail,
        "en" to event.atMillis,
        "soporte" to event.bySupport,
    )

    fun decodeEvent(tripId: String, data: Map<String, Any?>): SeatEvent? {
        // An unknown or missing event kind makes the event null instead of throwing.
        val kind = SeatEventKind.entries.find { it.name == data["que"] } ?: return null
        // The event's slot id must parse exactly as a seat document id would, otherwise the event
        // is dropped.
        val key = keyOf(
            CloudFields.string(data, "casillero"),
            CloudFields.string(data, "interno"),
        ) ?: return null
        // tripId comes from the caller, not from the stored map. The last argument is passed by
        // position and carries "soporte".
        return SeatEvent(
            tripId = tripId,
            seatKey = key,
            kind = kind,
            detail = CloudFields.string(data, "detalle"),
            actorAccountId = CloudFields.string(data, "autor"),
            atMillis = CloudFields.long(data, "en"),
            CloudFields.boolean(data, "soporte"),
        )
    }

    // ─── Personas ────────────────────────────────────────────────────────────

    /**
     * [lastSeat] es el par (viaje, casillero) de la última butaca de la
     * persona; si viene, se guarda junto a sus datos.
     */
    fun encodePerson(person: Person, lastSeat: Pair<String, String>?): Map<String, Any?> = buildMap {
        // No id is written. decodePerson receives it separately, typically as the document id.
        put("tipoDocumento", person.documentType.name)
        put("documento", person.documentNumber)
        put("apellido", person.lastName)
        put("nombre", person.firstName)
        put("subeEn", person.boardingPoint)
        put("telefono", person.phone)
        // The last seat is saved as a nested map of trip and slot. decodePerson does not read it
        // back.
        if (lastSeat != null) put("ultimaButaca", mapOf("viaje" to lastSeat.first, "casillero" to lastSeat.second))
    }

    fun decodePerson(id: String, data: Map<String, Any?>): Person? {
        val document = CloudFields.string(data, "documento")
        // A person without a document number is treated as invalid and skipped.
        if (document.isBlank()) return null
        return Person(
            id = id,
            documentType = PassengerDocumentType.entries
                .find { it.name == data["tipoDocumento"] } ?: PassengerDocumentType.OTRO,
            documentNumber = document,
            lastName = CloudFields.string(data, "apellido"),
            firstName = CloudFields.string(data, "nombre"),
            boardingPoint = CloudFields.string(data, "subeEn"),
            phone = CloudFields.string(data, "telefono"),
        )
    }
}
