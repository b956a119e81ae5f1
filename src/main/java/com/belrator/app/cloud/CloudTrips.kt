/*
 * Converts trips and their status changes to and from string-keyed document maps with Spanish
 * field names. encode keeps only account grants that carry at least one capability and stores them
 * as two maps keyed by account id, plus a sorted reader list. decode rebuilds the grants from
 * those two maps and replaces missing or unrecognized enum values with defaults. normalized runs
 * encode and then decode, so comparing a trip with its normalized form shows what a round trip
 * drops or changes.
 */
package com.belrator.app.cloud

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange

/** Traducción viajes ↔ documentos. */
object CloudTrips {

    /**
     * Enums are stored by name and the account lists are sorted, so equal trips give equal maps.
     */
    fun encode(trip: Trip): Map<String, Any> {
        // Solo se guardan las cuentas con al menos un permiso sobre el viaje; son también sus lectores.
        val grants = trip.accountGrants.filter { it.capabilities.isNotEmpty() }
        // If two grants share an account id, the later one wins. For example, ids b then a give
        // readers [a, b].
        val byAccount = grants.associateBy { it.accountId }
        return mapOf(
            "fecha" to trip.date,
            "hora" to trip.time,
            "origen" to trip.origin,
            "destino" to trip.destination,
            "dias" to trip.durationDays,
            "interno" to trip.internalNumber,
            "patente" to trip.plate,
            "coordinador" to trip.coordinator,
            "contratante" to trip.contractor,
            "contratoTotal" to trip.contract.totalAmount,
            "contratoAdelanto" to trip.contract.advanceAmount,
            "estado" to trip.status.name,
            "archivado" to trip.archived,
            "coche" to trip.coachId,
            "versionCoche" to trip.coachVersion,
            "soloIda" to trip.oneWay,
            "permisos" to byAccount.mapValues { (_, grant) -> grant.capabilities.map { it.name }.sorted() },
            "autorizadoPor" to byAccount.mapValues { (_, grant) -> grant.grantedByRole.name },
            "lectores" to byAccount.keys.sorted(),
        )
    }

    /**
     * Capability names that match no enum entry are skipped, and an account left with none is
     * dropped, which mirrors the filter in encode.
     */
    fun decode(id: String, data: Map<String, Any?>): Trip {
        val permissions = CloudFields.map(data, "permisos")
        val authorizers = CloudFields.map(data, "autorizadoPor")

        // Grants come back sorted by account id, whatever order the document map lists them in.
        val grants = permissions.mapNotNull { (accountId, names) ->
            val capabilities = (names as? List<*>).orEmpty()
                .mapNotNull { name -> TripCapability.entries.firstOrNull { it.name == name } }
                .toSet()
            if (capabilities.isEmpty()) return@mapNotNull null
            // A missing or unknown authorizer role falls back to ADMIN.
            TripAccountGrant(
                accountId = accountId,
                capabilities = capabilities,
                grantedByRole = authorizers[accountId]
                    ?.let { raw -> UserRole.entries.firstOrNull { it.name == raw } }
                    ?: UserRole.ADMIN,
            )
        }.sortedBy { it.accountId }

        // A missing or unknown status falls back to APPROVED.
        return Trip(
            id = id,
            date = CloudFields.string(data, "fecha"),
            time = CloudFields.string(data, "hora"),
            origin = CloudFields.string(data, "origen"),
            destination = CloudFields.string(data, "destino"),
            durationDays = CloudFields.int(data, "dias"),
            internalNumber = CloudFields.string(data, "interno"),
            plate = CloudFields.string(data, "patente"),
            coordinator = CloudFields.string(data, "coordinador"),
            contractor = CloudFields.string(data, "contratante"),
            contract = TripContract(
                totalAmount = CloudFields.long(data, "contratoTotal"),
                advanceAmount = CloudFields.long(data, "contratoAdelanto"),
            ),
            status = TripStatus.entries
                .firstOrNull { it.name == data["estado"] } ?: TripStatus.APPROVED,
            accountGrants = grants,
            archived = CloudFields.boolean(data, "archivado"),
            coachId = CloudFields.string(data, "coche"),
            coachVersion = CloudFields.int(data, "versionCoche"),
            oneWay = CloudFields.boolean(data, "soloIda"),
        )
    }

    /** El viaje tal como queda tras codificarlo y volver a decodificarlo. */
    fun normalized(trip: Trip): Trip = decode(trip.id, encode(trip))

    /**
     * Statuses are stored by enum name so that decodeStatusChange can match them back.
     */
    fun encodeStatusChange(change: TripStatusChange): Map<String, Any> = mapOf(
        "autor" to change.actorAccountId,
        "desde" to change.from.name,
        "hasta" to change.to.name,
        "motivo" to change.reason,
        "en" to change.atMillis,
    )

    /**
     * Returns null when either status is missing or matches no enum entry, rather than using a
     * default as decode does for trips.
     */
    fun decodeStatusChange(tripId: String, data: Map<String, Any?>): TripStatusChange? {
        val from = TripStatus.entries.firstOrNull { it.name == data["desde"] } ?: return null
        val to = TripStatus.entries.firstOrNull { it.name == data["hasta"] } ?: return null
        return TripStatusChange(
            tripId = tripId,
            from = from,
            to = to,
            actorAccountId = CloudFields.string(data, "autor"),
            reason = CloudFields.string(data, "motivo"),
            atMillis = CloudFields.long(data, "en"),
            CloudFields.boolean(data, "soporte"),
        )
    }
}
