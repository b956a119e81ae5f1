/*
 * Holds two private row-scoped labels that draw the arrive-and-verify action text and the cancel
 * text as plain Text.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ButtonArrivedLabel() {
    Text(
        text = "Llegó, verificar",
    )
}

@Composable
private fun RowScope.OutlinedCancelLabel() {
    Text(
        text = "Cancelar",
    )
}
