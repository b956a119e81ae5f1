package com.belrator.app.seatmap

object SeatMapLegend {
    fun counts(
        deck: DeckLayout,
        occupiedSeats: Set<Int>,
        reservedSeats: Set<Int>,
        paymentStates: Map<Int, SeatPaymentState>?
    ): List<SeatLegendCount> {
        val numbers = seatNumbers(deck)
        // Every seat falls under exactly one status, so the counts add up to the deck's seat
        // total.
        val counts = numbers.groupingBy {
            SeatStatusResolver.statusForSeat(it, null, occupiedSeats, reservedSeats, paymentStates)
        }.eachCount()
        // An occupied seat without a payment entry stays OCCUPIED, so the payment legend lists it
        // too (after the payment states) rather than dropping it.
        val statuses = if (paymentStates != null) SeatStatusLabels.paymentLegendOrder + SeatStatus.OCCUPIED
        else SeatStatusLabels.legendOrder
        // Free seats are always listed; other statuses only when some seat has them.
        return statuses
            .filter { it != SeatStatus.UNAVAILABLE }
            .map { SeatLegendCount(it, counts[it] ?: 0) }
            .filter { it.status == SeatStatus.FREE || it.count > 0 }
    }

    /**
     * A deck made only of feature cells counts as having no seats.
     */
    fun hasTwoDecks(bus: BusSeatMap): Boolean = seatNumbers(bus.upperDeck).isNotEmpty() && seatNumbers(bus.lowerDeck).isNotEmpty()

    // Falls back to the other deck when the chosen one has no seats.
    fun shownDeck(bus: BusSeatMap, chosen: SelectedDeck): SelectedDeck {
        fun numbers(deck: SelectedDeck): List<Int> = seatNumbers(if (deck == SelectedDeck.UPPER) bus.upperDeck else bus.lowerDeck)
        if (numbers(chosen).isNotEmpty()) return chosen
        val other = if (chosen == SelectedDeck.UPPER) SelectedDeck.LOWER else SelectedDeck.UPPER
        // If neither deck has seats, the chosen deck is returned unchanged.
        return if (numbers(other).isNotEmpty()) other else chosen
    }

    /**
     * Counts seats that are neither occupied nor reserved; a seat in both sets is counted once as
     * taken.
     */
    fun freeCount(deck: DeckLayout, occupiedSeats: Set<Int>, reservedSeats: Set<Int>): Int = seatNumbers(deck).count { it !in occupiedSeats && it !in reservedSeats }

    /**
     * Goes row by row, left side before right, and drops feature cells. For example, (13, 14 | 12,
     * 11) gives 13, 14, 12, 11.
     */
    fun seatNumbers(deck: DeckLayout): List<Int> = deck.rows.flatMap { row -> row.left + row.right }.filterIsInstance<SeatCell>().map { it.number }

    fun pluralLabel(status: SeatStatus): String = when (status) {
        SeatStatus.FREE -> "Libres"
        SeatStatus.SELECTED -> "Seleccionados"
        SeatStatus.RESERVED -> "Reservados"
        SeatStatus.OCCUPIED -> "Vendidos"
        SeatStatus.PAID -> "Pagaron"
        SeatStatus.OWES -> "Deben"
        SeatStatus.PENDING_VERIFICATION -> "A verificar"
        SeatStatus.OWES_AND_PENDING -> "Deben y a verificar"
        SeatStatus.RESERVED_PENDING -> "Reservas a verificar"
        SeatStatus.UNAVAILABLE -> "No disponibles"
    }
}
