/*
 * A callable object that hands one coach and two shared states to openWith.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

/** Abre el editor para copiar el coche. */
internal class FleetScreenCopyAction(
    private val coach: Coach,
    private val deniedMessage: MutableState<String?>,
    private val editorKey: MutableState<String?>,
) : () -> Unit {
    /**
     * The key is "copiar|" followed by the coach id.
     */
    override fun invoke() =
        openWith(deniedMessage, editorKey, coach, "copiar|${coach.id}")
}
