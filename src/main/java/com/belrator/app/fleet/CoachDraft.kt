package com.belrator.app.fleet

/**
 * Borrador de un interno en edición.
 */
data class CoachDraft(
    val internal: String,
    val plate: String,
    val kind: CoachKind,
    val decks: List<DraftDeck>,
    /** Asiento → nuevo número. */
    val changes: Map<String, Int> = emptyMap(),
)
