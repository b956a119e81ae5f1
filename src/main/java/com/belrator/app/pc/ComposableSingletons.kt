/*
 * Fixed button labels kept as top-level composable values, so each lambda is created once and
 * shared by every screen that uses it.
 */
package com.belrator.app.pc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cerrar")
}

/**
 * Unlike the others it has no RowScope receiver, so it fits a plain composable slot.
 */
internal val enterPcButtonLabel: @Composable () -> Unit = {
    Text(text = "Entrar en la PC")
}

internal val enterButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Entrar")
}

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar")
}
