package com.belrator.app.fleet

/** What the editor is there to do. */
sealed interface CoachEditorMode {
    /**
     * New carries no coach, while Copy and Edit each carry one.
     */
    data object New : CoachEditorMode
    data class Copy(val source: Coach) : CoachEditorMode
    data class Edit(val coach: Coach) : CoachEditorMode
}
