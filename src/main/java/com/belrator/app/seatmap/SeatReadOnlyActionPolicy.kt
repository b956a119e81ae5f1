/*
 * Maps a seat's form mode to the read-only actions on screen by copying matching flags from
 * SeatActions; a free seat gets the defaults, so it shows none.
 */
package com.belrator.app.seatmap

/** Que acciones se muestran sobre el asiento en pantalla, segun su modo. */
object SeatReadOnlyActionPolicy {
    fun forMode(mode: SeatFormMode, actions: SeatActions): SeatReadOnlyActions = when (mode) {
        SeatFormMode.FREE -> SeatReadOnlyActions()
        SeatFormMode.RESERVED -> SeatReadOnlyActions(
            showConfirmSale = actions.canConfirmSale,
            showEditReservation = actions.canUpdateReservation,
            showReleaseReservation = actions.canReleaseReservation,
        )
        // Edit and remove both follow canSavePassenger, so an occupied seat shows both or neither.
        SeatFormMode.OCCUPIED -> SeatReadOnlyActions(
            showEditPassenger = actions.canSavePassenger,
            showRemovePassenger = actions.canSavePassenger,
        )
    }
}
