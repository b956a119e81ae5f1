package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

/** Abre el editor sobre un coche existente, por su id. */
internal class FleetScreenEditAction(
    private val coach: Coach,
    private val deniedMessage: MutableState<String?>,
    private val editorKey: MutableState<String?>,
) : () -> Unit {
    /**
     * The same coach gives "editar|id", which never equals the copy key "copiar|id".
     */
    override fun invoke() =
        openWith(deniedMessage, editorKey, coach, "editar|${coach.id}")
}
