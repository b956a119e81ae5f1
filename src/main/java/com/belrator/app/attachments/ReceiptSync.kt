package com.belrator.app.attachments

import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange

/**
 * Regla de NUBE de los comprobantes: el archivo se mantiene en la nube
 * hasta [CLOUD_DAYS_AFTER_APPROVAL] días después de aprobado el viaje.
 *
 * La decisión es pura (dato + reloj inyectado).
 */
object ReceiptSync {

    /** Días (de 24 h) desde la aprobación: al cumplirse, se baja de la nube. */
    const val CLOUD_DAYS_AFTER_APPROVAL = 3

    /** Ruta del objeto:
     *  empresas/{companyId}/viajes/{tripId}/comprobantes/{receiptId}.jpg */
    fun pathOf(companyId: String, tripId: String, receiptId: String): String =
        "empresas/$companyId/viajes/$tripId/comprobantes/$receiptId.jpg"

    /**
     * Si el viaje todavía mantiene copia en la nube. No aprobado → nube;
     * aprobado hace menos de [CLOUD_DAYS_AFTER_APPROVAL] días → nube;
     * después → se baja. Sin momento de aprobación se PRESERVA: ante la
     * duda no se borra.
     */
    fun keptInCloud(trip: Trip, statusChanges: List<TripStatusChange>, nowMillis: Long): Boolean {
        if (trip.status != TripStatus.APPROVED) return true
        // A missing approval time keeps the file in the cloud.
        val approvedAt = ReceiptRetention.approvedAtMillis(statusChanges, trip.id)
            ?: return true
        // The comparison is strict, so a receipt leaves the cloud at exactly 3 days, when the
        // difference is 259,200,000 ms. The Int times Long product is Long, so it cannot overflow.
        // A clock set earlier than the approval time gives a negative difference, so the receipt
        // stays in the cloud.
        return nowMillis - approvedAt < CLOUD_DAYS_AFTER_APPROVAL * ReceiptRetention.DAY_MILLIS
    }

    /** Lo que hay que subir en esta corrida: de los viajes que siguen
     *  en la nube, los comprobantes locales que todavía no subieron,
     *  sin duplicados. */
    fun toUpload(
        trips: List<Trip>,
        statusChanges: List<TripStatusChange>,
        payments: List<PaymentRecord>,
        expenses: List<TripExpense>,
        parcels: List<TripParcel>,
        isLocal: (String) -> Boolean,
        done: Set<String>,
        nowMillis: Long,
    ): List<ReceiptUpload> = trips
        .filter { keptInCloud(it, statusChanges, nowMillis) }
        .flatMap { trip ->
            ReceiptSources.forTrip(
                tripId = trip.id,
                payments = payments,
                expenses = expenses,
                parcels = parcels,
            ).map { ReceiptUpload(trip.id, it.receiptId) }
        }
        .filter { it.receiptId !in done && isLocal(it.receiptId) }
        .distinctBy { it.receiptId }
}
