/*
 * Applies a chosen seat class to the bound deck: CoachDrafts.withSeatClass derives the new draft
 * using deck.index, and changeCoachDraft commits it with the selection and error state.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

internal class SeatClassSelected(
    private val deck: BuiltDeck,
    private val draftState: MutableState<CoachDraft>,
    private val selectedKeyState: MutableState<String?>,
    private val typedErrorState: MutableState<String?>
) : (SeatClass) -> Unit {
    override fun invoke(klass: SeatClass) {
        changeCoachDraft(
            draftState,
            selectedKeyState,
            typedErrorState,
            CoachDrafts.withSeatClass(draftState.value, deck.index, klass)
        )
    }
}
