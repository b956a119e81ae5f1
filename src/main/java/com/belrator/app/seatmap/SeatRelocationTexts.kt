package com.belrator.app.seatmap

/** El texto del aviso de reubicacion, armado sin la pantalla. */
object SeatRelocationTexts {

    /**
     * Apellido y nombre (los que no esten en blanco), la butaca que ya estaba
     * tomada y la accion a tocar segun sea reserva o venta.
     */
    fun banner(relocation: SeatRelocation): String {
        // With both names blank, `who` is empty and the sentence starts with "Ubicando a :".
        val who = listOf(relocation.passenger.lastName, relocation.passenger.firstName)
            .filter(String::isNotBlank)
            .joinToString(", ")
        // The label must match the text of the button the user has to tap.
        val mode = if (relocation.reservation) "«Reservar»" else "«Vender este asiento»"
        return "Ubicando a $who: la butaca ${relocation.formerSeat} ya estaba tomada. " +
            "Tocá una butaca libre y $mode; sus datos y lo que pagó ya están cargados."
    }
}
