/*
 * Defines the kinds of unit a coach can be, each with a display name, help text, a two-deck flag,
 * a compact flag and default specs for both decks. A stored name resolves through fromName,
 * current folds SINGLE_DECK into HIGH_FLOOR, and offered leaves SINGLE_DECK out, so only
 * HIGH_FLOOR is listed under their shared name.
 */
package com.belrator.app.fleet

/** What kind of unit it is: its name, the number of decks and the decks
 *  offered by default. */
enum class CoachKind(
    val displayName: String,
    val help: String,
    val twoDecks: Boolean,
    val compact: Boolean,
    val defaultUpper: DeckSpec,
    val defaultLower: DeckSpec,
) {
    DOUBLE_DECK("Doble piso", "Dos plantas: arriba semicama y abajo cama",
        twoDecks = true, compact = false,
        defaultUpper = DeckSpec(SeatClass.SEMICAMA, 11, 1),
        defaultLower = DeckSpec(SeatClass.CAMA, 4, 45)),
    /**
     * Shares its display name with HIGH_FLOOR; current maps it to HIGH_FLOOR and offered omits it.
     */
    SINGLE_DECK("Piso elevado", "Una planta, de 40 a 60 asientos",
        twoDecks = false, compact = false,
        defaultUpper = DeckSpec(SeatClass.SEMICAMA, 12, 1),
        defaultLower = DeckSpec(SeatClass.SEMICAMA, 0, 1)),
    HIGH_FLOOR("Piso elevado", "Una planta alta, con la bodega abajo",
        twoDecks = false, compact = false,
        defaultUpper = DeckSpec(SeatClass.SEMICAMA, 11, 1),
        defaultLower = DeckSpec(SeatClass.SEMICAMA, 0, 1)),
    MINIBUS("Minibús", "Entre 19 y 30 asientos",
        twoDecks = false, compact = true,
        defaultUpper = DeckSpec(SeatClass.CAMA, 8, 1),
        defaultLower = DeckSpec(SeatClass.CAMA, 0, 1)),
    COMBI("Combi", "Hasta 19 asientos",
        twoDecks = false, compact = true,
        defaultUpper = DeckSpec(SeatClass.CAMA, 5, 1),
        defaultLower = DeckSpec(SeatClass.CAMA, 0, 1)),
    ;

    /** [SINGLE_DECK] is read as [HIGH_FLOOR]; every other kind stays as it is. */
    fun current(): CoachKind = if (this == SINGLE_DECK) HIGH_FLOOR else this

    companion object {
        /**
         * Matches the exact constant name, case included, so a null or unknown name gives null
         * rather than throwing as valueOf would.
         */
        fun fromName(name: String?): CoachKind? = entries.firstOrNull { it.name == name }

        val offered: List<CoachKind> get() = entries.filter { it != SINGLE_DECK }
    }
}
