/*
 * Renders one deck entry of a lazy list as a DeckCard, reading the current tool, selection, typed
 * text and error from shared Compose state. It also passes callbacks that write back to that same
 * state. Items are looked up by index in the list given at construction, and each one is expected
 * to be a BuiltDeck. Callbacks that edit a deck capture that deck, so they are rebuilt when it
 * changes. The cell, typing, renumber and clear callbacks hold only the shared states and are kept
 * across recompositions.
 */
package com.belrator.app.fleet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class DeckItemContent(
    private val items: List<Any?>,
    private val built: BuiltDraft,
    private val toolState: MutableState<DraftTool>,
    private val selectedKeyState: MutableState<String?>,
    private val typedState: MutableState<String>,
    private val typedErrorState: MutableState<String?>,
    private val draftState: MutableState<CoachDraft>,
    private val noticeState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast is unchecked, so an item here that is not a BuiltDeck throws
        // ClassCastException.
        val deck = items[index] as BuiltDeck
        // Callbacks bound to the deck are rebuilt only when the deck changes; the rest are kept for good.
        DeckCard(
            deck = deck,
            tool = toolState.value,
            repeated = built.repeated.toSet(),
            selectedKey = selectedKeyState.value,
            typed = typedState.value,
            typedError = typedErrorState.value,
            onSeatClass = remember(deck) {
                // Holds the deck it was built with, so seat class, rows and start edits all target
                // that deck's index.
                SeatClassSelected(deck, draftState, selectedKeyState, typedErrorState)
            },
            onRows = remember(deck) {
                RowsChanged(deck, draftState, selectedKeyState, typedErrorState)
            },
            onStart = remember(deck) {
                StartChanged(deck, draftState, selectedKeyState, typedErrorState)
            },
            onCellTap = remember {
                CellTapped(
                    noticeState,
                    toolState,
                    selectedKeyState,
                    typedState,
                    typedErrorState,
                    draftState
                )
            },
            onTyped = remember { TypedDigitsFilter(typedState, typedErrorState) },
            onRenumber = remember {
                CellRenumbered(
                    draftState,
                    typedState,
                    typedErrorState,
                    selectedKeyState,
                    noticeState
                )
            },
            onClear = remember { SelectionCleared(selectedKeyState, typedErrorState) }
        )
    }
}
