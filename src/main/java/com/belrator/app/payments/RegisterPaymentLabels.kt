/*
 * Declares private label composables for the payment form: two cancel texts for row-scoped
 * buttons, and a zero placeholder in the display font at 24 sp that matches the amount field's
 * placeholder.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.RutacashFonts

@Composable
private fun RowScope.RegisterCancelLabel() {
    Text("Cancelar")
}

@Composable
private fun RowScope.RegisterDialogCancelLabel() {
    Text(
        "Cancelar",
    )
}

@Composable
private fun DisplayZeroLabel() {
    Text(
        "0",
        fontSize = 24.sp,
        fontFamily = RutacashFonts.display,
    )
}
