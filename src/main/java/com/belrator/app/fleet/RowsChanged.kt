/*
 * Applies a new row count to the bound deck: CoachDrafts.withRows builds the updated draft from
 * the current draft and deck.index, and changeCoachDraft commits it.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

internal class RowsChanged(
    private val deck: BuiltDeck,
    private val draftState: MutableState<CoachDraft>,
    private val selectedKeyState: MutableState<String?>,
    private val typedErrorState: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        changeCoachDraft(
            draftState,
            selectedKeyState,
            typedErrorState,
            CoachDrafts.withRows(draftState.value, deck.index, value)
        )
    }
}
