/*
 * Maps each seat move denial to its Spanish user-facing text. The when is exhaustive over the
 * enum, so a new denial value does not compile until it gets a message here.
 */
package com.belrator.app.payments

object SeatMoveMessages {
    fun text(denial: SeatMoveDenial): String {
        return when (denial) {
            SeatMoveDenial.NOT_AUTHORIZED ->
                "Tu cuenta no puede cambiar pasajeros de asiento en este viaje."
            SeatMoveDenial.NOT_FOUND ->
                "Esa butaca ya no tiene a nadie."
            SeatMoveDenial.SAME_SEAT ->
                "Elegí otra butaca."
            SeatMoveDenial.DIFFERENT_LEG ->
                "El cambio de asiento es dentro del mismo tramo y del mismo coche."
            SeatMoveDenial.TARGET_TAKEN ->
                "Esa butaca ya está ocupada o reservada en ese tramo."
        }
    }
}
