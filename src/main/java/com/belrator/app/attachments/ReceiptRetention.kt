package com.belrator.app.attachments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange

/**
 * Liberación de comprobantes: sacar los archivos originales del teléfono.
 *
 * Reglas, en orden:
 *   1) Solo estructura (TripAccessPolicy.isStructuralEditor). Nadie más
 *      puede sacar un archivo.
 *   2) Solo si el viaje está APROBADO. Mientras no lo esté, el comprobante
 *      es la prueba que hay que mirar: no se toca.
 *   3) Hay que esperar 7 días desde el aprobado.
 *   4) Hay algo que liberar (archivo guardado en el teléfono).
 *
 * Esta barrera no tiene atajo: ningún rol puede saltarla.
 */
object ReceiptRetention {

    /** Días que se espera desde el aprobado antes de liberar. */
    const val MIN_DAYS_AFTER_APPROVAL = 7
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    const val DAY_MILLIS = 24L * 60L * 60L * 1000L

    fun canRelease(role: UserRole): Boolean =
        TripAccessPolicy.isStructuralEditor(role)

    /**
     * Momento del aprobado, para no depender solo del status.
     * Vale el MÁS TARDÍO entre los cambios a APPROVED. Si nadie registró
     * el cambio, `null`: la regla de 7 días queda sin base y se trata como
     * recién aprobado (margen obligatorio).
     */
    fun approvedAtMillis(statusChanges: List<TripStatusChange>, tripId: String): Long? =
        statusChanges.asSequence()
            .filter { it.tripId == tripId && it.to == TripStatus.APPROVED && it.atMillis > 0 }
            .maxOfOrNull { it.atMillis }

    /**
     * Integer division drops partial days. Approved 6.9 days ago gives days = 6, so 1 remains.
     * Approved 10 days ago gives 7 − 10 = −3, which is raised to 0.
     */
    fun daysRemaining(approvedAtMillis: Long, nowMillis: Long): Int {
        // If `nowMillis` is earlier than the approval, elapsed is negative and the result is 7 or
        // more, so the release stays denied.
        val elapsed = nowMillis - approvedAtMillis
        val days = elapsed / DAY_MILLIS
        return (MIN_DAYS_AFTER_APPROVAL - days).coerceAtLeast(0L).toInt()
    }

    /** null = puede liberarse ahora. */
    fun eligibility(
        trip: Trip,
        role: UserRole,
        statusChanges: List<TripStatusChange>,
        inventory: ReceiptInventory,
        nowMillis: Long,
    ): ReceiptReleaseDenial? {
        // Checks follow the class rules in order, and the first failure is the one reported. An
        // unauthorized role gets NOT_AUTHORIZED even on an unapproved trip.
        if (!canRelease(role)) return ReceiptReleaseDenial.NOT_AUTHORIZED
        if (trip.status != TripStatus.APPROVED) return ReceiptReleaseDenial.NOT_APPROVED
        val approvedAt = approvedAtMillis(statusChanges, trip.id)
        // With no recorded approval this always denies, so such a trip never becomes releasable
        // here.
        if (approvedAt == null || daysRemaining(approvedAt, nowMillis) > 0) {
            return ReceiptReleaseDenial.TOO_SOON
        }
        if (!inventory.hasSomethingToRelease) return ReceiptReleaseDenial.NOTHING_TO_RELEASE
        return null
    }

    /**
     * Inventario de lo liberable. Cuenta solo archivos que todavía existen:
     * si ya no están, no hay nada que sacar del teléfono.
     */
    fun inventory(
        tripId: String,
        receiptIds: List<String>,
        archives: List<ReceiptArchiveEntry>,
        store: AttachmentStore,
        sizeOf: (String) -> Long,
    ): ReceiptInventory {
        // Blank and repeated ids are dropped before the existence check, so each file counts once
        // in `bytes`.
        val present = receiptIds
            .filter { it.isNotBlank() }
            .distinct()
            .filter { store.exists(it) }
        return ReceiptInventory(
            tripId = tripId,
            presentIds = present,
            bytes = present.sumOf { sizeOf(it) },
            archived = archives.count { it.tripId == tripId },
        )
    }

    /**
     * Aplica la liberación DESPUÉS de que el exportador dijo que el archivo
     * quedó guardado. Solo entonces se borran los del teléfono y se anota el
     * inventario. Solo lo que se pudo borrar se marca como archivado.
     */
    fun release(
        archives: List<ReceiptArchiveEntry>,
        tripId: String,
        exported: List<String>,
        destination: String,
        actorAccountId: String,
        store: AttachmentStore,
        nowMillis: Long,
    ): ReceiptReleaseResult {
        // An empty export means nothing was saved, so nothing is deleted.
        if (exported.isEmpty()) {
            return ReceiptReleaseResult.Denied(ReceiptReleaseDenial.EXPORT_FAILED)
        }
        val released = mutableListOf<String>()
        val kept = mutableListOf<String>()
        // Consultar el resultado real del borrado: lo que no se pudo quitar
        // del teléfono NO se archiva — el inventario tiene que reflejar qué
        // está afuera de verdad, no qué se intentó.
        for (id in exported.distinct()) {
            // `distinct()` makes each id get one delete attempt. Failed deletes go to `kept` and
            // get no archive entry.
            if (store.delete(id)) released.add(id) else kept.add(id)
        }
        // If every delete failed, the archive list is not extended.
        if (released.isEmpty()) {
            return ReceiptReleaseResult.Denied(ReceiptReleaseDenial.EXPORT_FAILED)
        }
        val newEntries = released.map {
            ReceiptArchiveEntry(
                receiptId = it,
                tripId = tripId,
                destination = destination.trim(),
                archivedByAccountId = actorAccountId,
                atMillis = nowMillis,
            )
        }
        // The given entries come first and the new ones are appended.
        return ReceiptReleaseResult.Applied(archives + newEntries, released, kept)
    }
}
