/*
 * Renders a full-screen Compose notice made of a heading, one explanatory line and an outlined
 * button whose click goes straight to the caller's onBack callback.
 */
package com.belrator.app.expenses

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

// Shown in place of the expenses list when the account has no expense access on this trip.
@Composable
internal fun ExpensesDeniedScreen(onBack: () -> Unit) {
    // Padding comes after background, so the background also fills the 24dp inset; children stack
    // 12dp apart, left-aligned.
    Column(
        modifier = Modifier.fillMaxSize().background(expenseBackground).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the heading uses the theme's display font family; the body line below keeps the
        // default font.
        Text("Gastos no autorizados", color = expenseNavy, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
        Text("Tu cuenta no tiene Gastos autorizados en este viaje.", color = expenseOrange)
        // Holds no state; any navigation is left to the onBack the caller supplies.
        OutlinedButton(
            onClick = onBack,
            shape = RutacashShapes.button,
        ) { Text("Volver") }
    }
}
