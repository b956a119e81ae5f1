/*
 * Handles a renumber request for one seat cell by passing the current draft and typed text to
 * CoachDrafts.renumber. It either shows the rejection message under the input, or commits the new
 * draft through changeCoachDraft and shows the returned notice.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

internal class CellRenumbered(
    private val draftState: MutableState<CoachDraft>,
    private val typedState: MutableState<String>,
    private val typedErrorState: MutableState<String?>,
    private val selectedKeyState: MutableState<String?>,
    private val noticeState: MutableState<String?>
) : (DraftCell) -> Unit {
    override fun invoke(cell: DraftCell) {
        when (
            val result = CoachDrafts.renumber(
                draftState.value,
                cell,
                typedState.value
            )
        ) {
            is RenumberResult.Rejected -> typedErrorState.value = result.message
            is RenumberResult.Done -> {
                changeCoachDraft(
                    draftState,
                    selectedKeyState,
                    typedErrorState,
                    result.draft
                )
                // The notice is written only on success; a rejection leaves any earlier notice
                // unchanged.
                noticeState.value = result.notice
            }
        }
    }
}
