/*
 * Decides what a seat form allows from the seat's mode and the actor's permission flags, and words
 * the notice shown over a free seat. forMode builds one SeatActions per mode. Every flag defaults
 * to true, so callers pass only the permissions they lack. freeSeatNotice checks archiving before
 * TripAccessPolicy's closed state, and otherwise gives the fare-permission message.
 */
package com.belrator.app.seatmap

import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

/**
 * Qué acciones permite una butaca según su estado y los permisos del actor.
 */
object SeatActionPolicy {
    /**
     * El aviso que se muestra sobre una butaca libre: por qué el viaje está
     * cerrado, o que hace falta permiso de tarifa.
     */
    fun freeSeatNotice(trip: Trip): String = when {
        // Archived is tested first, so an archived trip is reported as archived even when
        // TripAccessPolicy would also call it closed.
        trip.archived -> closedNotice("archivado")
        TripAccessPolicy.isClosed(trip) -> closedNotice(trip.status.displayName.lowercase())
        else -> "Necesitás permiso de tarifa para guardar un pasajero nuevo en una butaca libre."
    }

    private fun closedNotice(state: String) =
        "El viaje está $state: ya no se venden ni se reservan butacas."

    fun forMode(
        mode: SeatFormMode,
        canReserve: Boolean = true,
        canEditPassengers: Boolean = true,
        canViewPassengers: Boolean = true,
        canCollectPayments: Boolean = true,
        isAdministrativeActor: Boolean = true,
    ): SeatActions = when (mode) {
        SeatFormMode.FREE -> {
            // Either permission is enough to sell. For example, canReserve=false with
            // canCollectPayments=true still allows fare editing, and allows saving a passenger
            // when canEditPassengers is true.
            val canSell = canReserve || canCollectPayments
            SeatActions(
            canReserve = canReserve,
            canSavePassenger = canEditPassengers && canSell,
            canUpdateReservation = false,
            canReleaseReservation = false,
            canEditFare = canSell,
            canEditPaymentDetails = canCollectPayments,
            canEditPassengers = canEditPassengers,
            canConfirmSale = false,
        )
        }
        SeatFormMode.RESERVED -> {
            // Updating needs all three flags. Releasing drops the passenger-view requirement,
            // while confirming a sale needs only canReserve.
            val authorizedReservationAccess =
                isAdministrativeActor && canReserve && canViewPassengers
            val canRelease = isAdministrativeActor && canReserve
            SeatActions(
                canReserve = false,
                canSavePassenger = false,
                canUpdateReservation = authorizedReservationAccess,
                canReleaseReservation = canRelease,
                canEditFare = canCollectPayments,
                canEditPaymentDetails = canCollectPayments,
                canEditPassengers = canEditPassengers,
                canConfirmSale = canReserve,
            )
        }
        SeatFormMode.OCCUPIED -> {
            // Only administrative actors may resave an occupied seat's passenger.
            val canSave = isAdministrativeActor && canEditPassengers
            SeatActions(
            canReserve = false,
            canSavePassenger = canSave,
            canUpdateReservation = false,
            canReleaseReservation = false,
            canEditFare = canCollectPayments,
            canEditPaymentDetails = canCollectPayments,
            canEditPassengers = canEditPassengers,
            canConfirmSale = false,
        )
        }
    }
}
