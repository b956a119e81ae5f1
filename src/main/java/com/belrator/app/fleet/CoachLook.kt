package com.belrator.app.fleet

import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.SeatCell

/**
 * Cómo mostrar un coche en la flota: cuántos pisos tiene y qué tipo de asiento lleva.
 */
object CoachLook {

    /** Cuántos asientos hay en un piso. */
    private fun seatsIn(deck: DeckLayout): Int =
        deck.rows.sumOf { row -> (row.left + row.right).count { it is SeatCell } }

    /** ¿Tiene doble piso? El dato sale de los asientos de cada piso. */
    fun hasTwoDecks(coach: Coach): Boolean =
        seatsIn(coach.upperDeck) > 0 && seatsIn(coach.lowerDeck) > 0

    /**
     * La descripción que se muestra debajo del interno en la flota: el tipo de coche y, si se
     * puede decir, la clase o distribución de sus asientos.
     */
    fun description(coach: Coach): String {
        val kind = coach.kind

        // A kind's own name wins; otherwise "Doble piso" needs seats on both decks, so one seated
        // deck or none reads "Piso elevado".
        val layout = kind?.displayName ?: when {
            hasTwoDecks(coach) -> "Doble piso"
            else -> "Piso elevado"
        }

        // Coche compacto: se muestra la distribución de butacas (izquierda+derecha) del piso superior.
        if (kind?.compact == true) {
            // Compact coaches show only the upper deck's class as left+right, e.g. 2+1; with no
            // known class only the layout is shown.
            val upperClass = DeckBuilder.specOf(coach.upperDeck)?.seatClass
            val distribution = upperClass?.let { "${it.left}+${it.right}" }
            return listOfNotNull(layout, distribution).joinToString(" · ")
        }

        val superior = DeckBuilder.specOf(coach.upperDeck)?.seatClass
        val inferior = DeckBuilder.specOf(coach.lowerDeck)?.seatClass

        val clases = when {
            superior != null && inferior != null && superior == inferior ->
                superior.displayName.lowercase()
            superior != null && inferior != null ->
                "${superior.displayName.lowercase()} y ${inferior.displayName.lowercase()}"
            // Un solo piso con asientos: se dice su clase.
            superior != null && seatsIn(coach.lowerDeck) == 0 -> superior.displayName.lowercase()
            // A single deck's class is named alone only when the other deck has no seats; a seated
            // deck with no known class drops the classes.
            inferior != null && seatsIn(coach.upperDeck) == 0 -> inferior.displayName.lowercase()
            else -> null
        }

        return listOfNotNull(layout, clases).joinToString(" · ")
    }

    /**
     * Resumen de la flota arriba de la lista. Cuenta los que están en uso y, aparte, los retirados.
     */
    fun fleetSummary(coaches: List<Coach>): String {
        // Retired coaches leave the in-use count: 5 coaches, 2 retired give "3 en uso · 2
        // retirados"; an empty list gives "0 en uso".
        val retirados = coaches.count { it.retired }
        val enUso = coaches.size - retirados
        return buildString {
            append("$enUso en uso")
            if (retirados > 0) append(" · $retirados retirad${if (retirados == 1) "o" else "os"}")
        }
    }
}
