/*
 * Holds three fixed Spanish text labels as composable lambdas, each built once and reused; two
 * take a RowScope receiver for row-scoped content slots.
 */
package com.belrator.app.seatmap.dni

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object ComposableSingletonsDniPhotoReaderKt {
    internal val readDniLabel: @Composable () -> Unit = {
        Text("Leer el DNI")
    }

    /**
     * Set to 13 sp, while the other two labels keep the default text size.
     */
    internal val chooseOneLabel: @Composable RowScope.() -> Unit = {
        Text("Elegir una", fontSize = 13.sp)
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Cerrar")
    }
}
