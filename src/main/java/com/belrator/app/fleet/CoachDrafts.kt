package com.belrator.app.fleet

import com.belrator.app.seatmap.AisleRow
import com.belrator.app.seatmap.AisleSeat
import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.FeatureCell
import com.belrator.app.seatmap.MapCell
import com.belrator.app.seatmap.SeatCell
import com.belrator.app.seatmap.SeatRow
import java.text.Normalizer

/**
 * La planilla para dibujar el plano de un coche: arma el borrador, lo numera y lo convierte a las
 * [DeckLayout] que usa el editor.
 */
object CoachDrafts {

    /** El largo máximo del número de interno. */
    const val MAX_INTERNAL: Int = 10

    /** El número de asiento más alto que se acepta. */
    const val MAX_SEAT_NUMBER: Int = 999

    /**
     * Un coche NUEVO, con las filas y el pasillo que trae el tipo por defecto.
     */
    fun fresh(
        kind: CoachKind,
        internal: String = "",
        plate: String = "",
    ): CoachDraft {
        val decks =
            if (kind.twoDecks) {
                listOf(
                    DraftDeck("Arriba", kind.defaultUpper.seatClass, kind.defaultUpper.rows),
                    DraftDeck("Abajo", kind.defaultLower.seatClass, kind.defaultLower.rows),
                )
            } else {
                val rows = kind.defaultUpper.rows
                // En el minibús la última fila lleva asiento también en el pasillo.
                val seeded = if (kind == CoachKind.MINIBUS) mapOf("${rows - 1}|${DraftDeck.AISLE}" to DraftPiece.SEAT) else emptyMap()
                listOf(DraftDeck("La planta", kind.defaultUpper.seatClass, rows, cells = seeded))
            }
        return CoachDraft(internal, plate, kind, decks)
    }

    /** Cambiar de tipo CONSERVA interno y patente. La planilla vuelve al punto de partida del tipo. */
    fun withKind(draft: CoachDraft, kind: CoachKind): CoachDraft = fresh(kind, draft.internal, draft.plate)

    // ---------------------------------------------------------------------------------------------
    // LO QUE SALE
    // ---------------------------------------------------------------------------------------------

    /**
     * Arma la planilla celda por celda: cada asiento lleva su número corrido, salvo que el agente lo
     * haya cambiado a mano. La numeración sigue de una planta a la otra.
     */
    fun build(draft: CoachDraft): BuiltDraft {
        var next = 1
        return BuiltDraft(
            draft.decks.mapIndexed { index, deck ->
                val start = deck.start ?: next
                var place = start
                val rows =
                    (0 until deck.rows).map { row ->
                        deck.columns.map { column ->
                            val key = "$row|$column"
                            val aisle = column == DraftDeck.AISLE
                            val piece = deck.cells[key] ?: if (aisle) DraftPiece.AISLE else DraftPiece.SEAT
                            // A hand-typed number wins, but the running count still moves on for
                            // every seat, so the seats after it keep their places. Pieces that are
                            // not seats take no number.
                            val number =
                                if (piece == DraftPiece.SEAT) (draft.changes["$index|$key"] ?: place).also { place++ }
                                else null
                            // The aisle column "p" is never parsed as a number, because the
                            // short-circuit keeps toInt off it.
                            DraftCell(index, key, piece, number, aisle, !aisle && column.toInt() < deck.seatClass.left)
                        }
                    }
                next = place
                BuiltDeck(index, deck, start, rows)
            },
        )
    }

    /** Las dos plantas como las dibuja el editor; la que falta queda vacía. */
    fun layouts(draft: CoachDraft): Pair<DeckLayout, DeckLayout> {
        val built = build(draft)
        // A single-deck draft always gives an empty second layout.
        return (built.decks.getOrNull(0)?.let { toDeckLayout(it) } ?: DeckLayout(emptyList())) to
            (built.decks.getOrNull(1)?.let { toDeckLayout(it) } ?: DeckLayout(emptyList()))
    }

    private fun toMapCell(cell: DraftCell): MapCell =
        if (cell.piece == DraftPiece.SEAT) SeatCell(checkNotNull(cell.number))
        else FeatureCell(checkNotNull(cell.piece.feature).label)

    /**
     * A plain aisle cell is dropped. An aisle holding a seat or a feature goes first on the
     * right-hand side.
     */
    private fun toDeckLayout(deck: BuiltDeck): DeckLayout =
        DeckLayout(
            deck.rows.map { row ->
                SeatRow(
                    left = row.filter { it.left }.map { toMapCell(it) },
                    right =
                        (row.filter { it.aisle && it.piece != DraftPiece.AISLE } +
                            row.filter { !it.aisle && !it.left }).map { toMapCell(it) },
                )
            },
        )

    // ---------------------------------------------------------------------------------------------
    // LO QUE FALTA
    // ---------------------------------------------------------------------------------------------

    /** El PRIMERO que falta: si dos se olvidaron, el agente lo ve de a uno. */
    fun missing(draft: CoachDraft): String? {
        val built = build(draft)
        // Order matters: the internal number is checked before the seats, and only the first
        // problem is returned.
        return when {
            draft.internal.trim().isEmpty() -> "Falta el número de interno."
            draft.internal.trim().length > MAX_INTERNAL -> "El interno tiene que ser corto (hasta $MAX_INTERNAL letras o números)."
            built.seats.isEmpty() -> "El coche no tiene ningún asiento."
            built.repeated.isNotEmpty() -> "El N° ${built.repeated.first()} está repetido. Cambialo antes de guardar."
            else -> null
        }
    }

    // ---------------------------------------------------------------------------------------------
    // DE UN COCHE A LA PLANILLA
    // ---------------------------------------------------------------------------------------------

    /**
     * Arma la planilla a partir de un coche ya guardado. Devuelve null si alguna planta no entra en
     * ninguna clase de asientos.
     */
    fun fromCoach(
        coach: Coach,
        internal: String = coach.internalNumber,
        plate: String = coach.plate,
    ): CoachDraft? {
        val kind = coach.kind?.current() ?: if (CoachLook.hasTwoDecks(coach)) CoachKind.DOUBLE_DECK else CoachKind.HIGH_FLOOR
        val planes =
            if (!kind.twoDecks && coach.lowerDeck.rows.isEmpty()) listOf("La planta" to coach.upperDeck)
            else listOf("Arriba" to coach.upperDeck, "Abajo" to coach.lowerDeck)

        val changes = mutableMapOf<String, Int>()
        val decks = mutableListOf<DraftDeck>()
        var next = 1
        // Each plane keeps its index, which must match the deck index in build, because changes
        // are keyed by it.
        planes.forEachIndexed { index, (label, map) ->
            val rows = AisleSeat.rowsOf(map)
            // One deck that fits no class makes the whole result null.
            val seatClass = classFor(rows) ?: return null

            val cells = mutableMapOf<String, DraftPiece>()
            val numbered = mutableMapOf<String, Int>()
            rows.forEachIndexed { row, aisleRow ->
                sideColumns(aisleRow.left, (0 until seatClass.left).map { it.toString() }).forEach { (column, cell) ->
                    putCell(cells, numbered, "$row|$column", cell)
                }
                // A null aisle cell is left out of cells, so it stays a plain aisle.
                aisleRow.aisle?.let { cell ->
                    val key = "$row|${DraftDeck.AISLE}"
                    if (cell is SeatCell) cells[key] = DraftPiece.SEAT // en el pasillo, el asiento se marca: por defecto ahí va pasillo.
                    putCell(cells, numbered, key, cell)
                }
                sideColumns(aisleRow.right, (seatClass.left until seatClass.seatsPerRow).map { it.toString() }).forEach { (column, cell) ->
                    putCell(cells, numbered, "$row|$column", cell)
                }
            }
            val deck = DraftDeck(label, seatClass, rows.size, cells = cells)

            // La corrida: los números corridos NO son un cambio. Solo el primero marca el piso.
            val keys = mutableListOf<String>()
            (0 until deck.rows).forEach { row -> deck.columns.forEach { keys.add("$row|$it") } }
            // Keys are walked in the same row-then-column order as build, so each slot matches the
            // running count there. Example: numbers 9, 10, 12 with next at 9 give start 9 and
            // store only 12 as a change.
            val numberedKeys = keys.filter { it in numbered }
            val start = numberedKeys.firstOrNull()?.let { numbered.getValue(it) } ?: next
            numberedKeys.forEachIndexed { slot, key ->
                val number = numbered.getValue(key)
                if (number != start + slot) changes["$index|$key"] = number
            }

            // A start equal to the carried count is stored as null, so the deck keeps following
            // the previous one.
            decks.add(deck.copy(start = if (start == next) null else start))
            // This matches build, which advances by one per seat whatever number that seat shows.
            next = start + numberedKeys.size
        }
        return CoachDraft(internal, plate, kind, decks, changes)
    }

    private fun putCell(cells: MutableMap<String, DraftPiece>, numbered: MutableMap<String, Int>, key: String, cell: MapCell?) {
        when (cell) {
            is SeatCell -> numbered[key] = cell.number
            is FeatureCell -> cells[key] = pieceOf(cell.label)
            // EMPTY is stored explicitly, because otherwise build would put a seat there by
            // default.
            null -> cells[key] = DraftPiece.EMPTY
        }
    }

    /** La clase en la que entran todas las filas; entre varias, la que más filas llena justo. */
    private fun classFor(rows: List<AisleRow>): SeatClass? =
        SeatClass.entries
            .filter { seatClass -> rows.all { it.left.size <= seatClass.left && it.right.size <= seatClass.right } }
            .maxByOrNull { seatClass -> rows.count { it.left.size == seatClass.left && it.right.size == seatClass.right } }

    /**
     * Reparte las celdas de un costado en sus columnas. Si no alcanzan y son todas la misma pieza, esa
     * pieza llena el costado; si no, se ponen desde la izquierda y lo que sobra queda vacío.
     */
    private fun sideColumns(side: List<MapCell>, columns: List<String>): List<Pair<String, MapCell?>> {
        val uniform =
            side.isNotEmpty() &&
                side.all { it is FeatureCell } &&
                side.map { pieceOf((it as FeatureCell).label) }.distinct().size == 1
        if (side.size == columns.size) return columns.zip(side)
        // A single "Baño" cell over two columns fills both with TOILET. A shorter mixed side is
        // padded with null, which putCell turns into EMPTY.
        return if (uniform) columns.map { it to side.first() } else columns.mapIndexed { i, col -> col to side.getOrNull(i) }
    }

    // ---------------------------------------------------------------------------------------------
    // LO QUE HACE LA PLANILLA
    // ---------------------------------------------------------------------------------------------

    /**
     * La pieza que nombra una etiqueta, sin tildes ni mayúsculas: baño, escalera o grada, café.
     * Cualquier otra cosa queda vacía.
     */
    fun pieceOf(label: String): DraftPiece {
        // NFD followed by dropping the marks turns "Baño" into "bano" and "Café" into "cafe".
        // startsWith also accepts labels like "Baño 2".
        val text =
            Normalizer.normalize(label, Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
                .lowercase()
                .trim()
        return when {
            text.startsWith("bano") -> DraftPiece.TOILET
            text.startsWith("escalera") || text.startsWith("grada") -> DraftPiece.STAIRS
            text.startsWith("cafe") -> DraftPiece.CAFE
            else -> DraftPiece.EMPTY
        }
    }

    // ---------------------------------------------------------------------------------------------
    // EL MOVIMIENTO
    // ---------------------------------------------------------------------------------------------

    /**
     * Pone en la celda la pieza de la herramienta activa; tocarla otra vez con la misma la devuelve a
     * asiento o pasillo. El número cambiado a mano de esa celda se descarta.
     */
    fun tap(draft: CoachDraft, tool: DraftTool, cell: DraftCell): CoachDraft {
        // A tool without a piece leaves the draft as it was.
        val piece = tool.piece ?: return draft
        val deck = draft.decks.getOrNull(cell.deck) ?: return draft
        val neutral = if (cell.aisle) DraftPiece.AISLE else DraftPiece.SEAT
        val next = if (cell.piece == piece) neutral else piece
        // Going back to neutral removes the entry instead of storing it, so cells only holds
        // departures from the default.
        val cells =
            if (next == neutral) deck.cells - cell.place
            else deck.cells + (cell.place to next)
        // changes is keyed by cell.key, while deck.cells uses cell.place.
        return withDeck(draft, cell.deck, deck.copy(cells = cells)).copy(changes = draft.changes - cell.key)
    }

    /**
     * Le pone a la celda el número tecleado. Si ya lo tiene otro asiento, corre un lugar a los que
     * quedan entre el número viejo y el nuevo.
     */
    fun renumber(draft: CoachDraft, cell: DraftCell, typed: String): RenumberResult {
        // Solo dígitos, sin ceros a la izquierda y con tope.
        val clean = typed.filter { it.isDigit() }
        // Digits are filtered first, so "12a" reads as 12. "0", "000", an empty entry or a value
        // too long for Int all become null and are rejected.
        val number = clean.trimStart('0').toIntOrNull()
        if (number == null || number > MAX_SEAT_NUMBER) {
            return RenumberResult.Rejected("Poné un número del 1 al $MAX_SEAT_NUMBER.")
        }

        val built = build(draft)
        val seats = built.seats
        // Typing on an unknown cell or on one that is not a seat returns the draft unchanged with
        // no message.
        val seat = seats.firstOrNull { it.key == cell.key } ?: return RenumberResult.Done(draft, null)
        val from = seat.number ?: return RenumberResult.Done(draft, null)
        if (number == from) return RenumberResult.Done(draft, null)

        // If no other seat holds the new number, only this one change is added.
        val ahead = draft.changes + (cell.key to number)
        seats.firstOrNull { it.number == number && it.key != cell.key }
            ?: return RenumberResult.Done(draft.copy(changes = ahead), "Listo: el asiento $from ahora es el $number.")

        // Los asientos entre el número viejo y el nuevo se corren un lugar hacia el hueco que deja el viejo.
        val up = number < from
        // Example: moving 5 to 2 shifts 2–4 up to 3–5, and moving 2 to 5 shifts 3–5 down to 2–4.
        val low = if (up) number else from + 1
        val high = if (up) from - 1 else number
        if (up && high + 1 > MAX_SEAT_NUMBER) return RenumberResult.Rejected("No hay lugar después del $MAX_SEAT_NUMBER.")
        if (!up && low - 1 < 1) return RenumberResult.Rejected("No hay lugar antes del 1.")
        val push = if (up) 1 else -1

        var withMoved = ahead
        // Every shifted seat is written as a hand change, even if it was on the running count.
        seats.filter { it.key != cell.key && it.number != null && it.number in low..high }
            .forEach { withMoved = withMoved + (it.key to (checkNotNull(it.number) + push)) }

        val msg =
            if (low == high) // un solo asiento corrido
                "Listo: el $from ahora es el $number y el $low pasa a ser el ${low + push}."
            else
                "Listo: el $from ahora es el $number y los del $low al $high pasan a ser del ${low + push} al ${high + push}."

        return RenumberResult.Done(draft.copy(changes = withMoved), msg)
    }

    /**
     * Column keys depend on the class, so the old cells are dropped.
     */
    fun withSeatClass(draft: CoachDraft, deck: Int, seatClass: SeatClass): CoachDraft =
        draft.decks.getOrNull(deck)?.let {
            withDeck(draft, deck, it.copy(seatClass = seatClass, cells = emptyMap()))
                .copy(changes = draft.changes.filterKeys { key -> !key.startsWith("$deck|") })
        } ?: draft

    /**
     * Rows stay between 0 and 20. Cells of rows that are cut off stay in the map and come back if
     * those rows are added again.
     */
    fun withRows(draft: CoachDraft, deck: Int, delta: Int): CoachDraft =
        draft.decks.getOrNull(deck)?.let { current ->
            withDeck(draft, deck, current.copy(rows = (current.rows + delta).coerceIn(0, DeckBuilder.MAX_ROWS)))
        } ?: draft

    /** Corre el número del PRIMER asiento de la planta. */
    fun withStart(draft: CoachDraft, deck: Int, delta: Int): CoachDraft {
        val current = draft.decks.getOrNull(deck) ?: return draft
        // The shown start may be the carried one. Writing it pins the deck, so it no longer
        // follows the deck before. The index is valid because build keeps one deck per draft deck.
        val shown = build(draft).decks[deck].start
        return withDeck(draft, deck, current.copy(start = (shown + delta).coerceAtLeast(1)))
    }

    private fun withDeck(draft: CoachDraft, index: Int, deck: DraftDeck): CoachDraft =
        draft.copy(decks = draft.decks.mapIndexed { i, current -> if (i == index) deck else current })
}
