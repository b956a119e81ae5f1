/*
 * Routes a tap on a draft cell by the current tool: in NUMBER mode it only selects a seat for
 * renumbering, and otherwise it hands the tap to CoachDrafts.tap and commits the resulting draft.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

internal class CellTapped(
    private val noticeState: MutableState<String?>,
    private val toolState: MutableState<DraftTool>,
    private val selectedKeyState: MutableState<String?>,
    private val typedState: MutableState<String>,
    private val typedErrorState: MutableState<String?>,
    private val draftState: MutableState<CoachDraft>
) : (DraftCell) -> Unit {
    override fun invoke(cell: DraftCell) {
        // Every tap clears the earlier notice before either branch runs.
        noticeState.value = null
        val tool = toolState.value
        // In NUMBER mode taps never change the draft, and taps on cells other than seats do
        // nothing.
        if (tool == DraftTool.NUMBER) {
            if (cell.piece == DraftPiece.SEAT) {
                selectedKeyState.value = cell.key
                // Fills the input with the seat's current number, or with empty text when it has
                // none.
                typedState.value = cell.number?.toString().orEmpty()
                typedErrorState.value = null
            }
            return
        }
        changeCoachDraft(
            draftState,
            selectedKeyState,
            typedErrorState,
            CoachDrafts.tap(draftState.value, tool, cell)
        )
    }
}
