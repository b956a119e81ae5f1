package com.belrator.app.fleet

/** Texto para cada [CoachDenial] y demás mensajes de la flota. */
object CoachMessages {

    /**
     * No else branch, so a new CoachDenial value won't compile until it gets its text here.
     */
    fun text(denial: CoachDenial): String = when (denial) {
        CoachDenial.INTERNAL_TAKEN -> "Ya hay un coche con ese interno."
        CoachDenial.PLATE_TAKEN -> "Ya hay otro coche con esa patente."
        CoachDenial.INTERNAL_REQUIRED -> "El interno es obligatorio: es como se nombra al coche."
        CoachDenial.NO_SEATS -> "Un coche sin butacas no sirve para vender."
        CoachDenial.SOURCE_NOT_FOUND -> "El coche del que querías copiar el mapa ya no está."
        CoachDenial.NOT_FOUND -> "Ese coche no está en la flota."
        CoachDenial.INVALID_LAYOUT -> "El mapa que armaste no se puede publicar. Revisá filas y numeración."
    }

    /** "3 viajes lo usan" / "1 viaje lo usa" / "Sin viajes que lo usen". */
    fun tripsUsing(tripCount: Int): String = when (tripCount) {
        // Only 0 and 1 have their own wording; any other count, negatives included, takes the
        // plural.
        0 -> "Sin viajes que lo usen"
        1 -> "1 viaje lo usa"
        else -> "$tripCount viajes lo usan"
    }
}
