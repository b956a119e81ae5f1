package com.belrator.app.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label shown inside the update banner's button.
internal val updateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Actualizar")
}
