/*
 * Holds fixed Compose pieces for the receipt picker: three small text labels that need a RowScope
 * receiver, for slots such as button content, and a white close icon. None captures any state, so
 * each lambda is created once with the object and the same instance is reused across
 * recompositions.
 */
package com.belrator.app.attachments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Shared, capture-free composable lambdas used by the receipt picker.
object `ComposableSingletons$ReceiptPickerKt` {
    internal val `lambda$1960126527`: @Composable RowScope.() -> Unit = {
        Text("Sacar foto", fontSize = 12.sp)
    }
    internal val `lambda$1430586038`: @Composable RowScope.() -> Unit = {
        Text("De la galería", fontSize = 12.sp)
    }
    internal val `lambda$1120605969`: @Composable RowScope.() -> Unit = {
        Text("Quitar", fontSize = 11.sp)
    }
    /**
     * Has no receiver, so unlike the labels it fits slots typed as plain composable lambdas; the
     * white tint is fixed and does not follow the theme.
     */
    internal val `lambda$1844571801`: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Cerrar", tint = Color.White)
    }
}
