/*
 * Builds the settlement color legend in Compose. ColorsCard sets up a full-width card with the
 * theme surface color and fills it with the shared colorsCardContent. ColorKey draws one swatch
 * with its label, and MovementLineText shows one label-and-amount line that can be struck through.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash

// Members used here but declared in other files:
//   val SettlementNavy: Color (composable getter, SettlementColors.kt)
//   ComposableSingletons.colorsCardContent (ComposableSingletons.kt)

@Composable
internal fun MovementLineText(
    label: String,
    amount: Long,
    color: Color,
    struck: Boolean,
) {
    // SpaceBetween puts the amount at the right edge, and the label's weight(1f) gives it the
    // leftover width, so a long label takes less room instead of pushing the amount out.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            text = label,
            color = color,
            fontSize = 13.sp,
            textDecoration = if (struck) TextDecoration.LineThrough else null,
            modifier = Modifier.weight(1f),
        )
        // The amount is formatted by PesoAmountFormat, and it shares the label's color and struck
        // decoration, so both halves of the line look the same.
        Text(
            text = PesoAmountFormat.format(amount),
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textDecoration = if (struck) TextDecoration.LineThrough else null,
        )
    }
}

/**
 * Legend card explaining the colors used in the settlement.
 */
@Composable
fun ColorsCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        // Passes the card's column-scope receiver (this) on to the shared content lambda.
        ComposableSingletons.colorsCardContent(this)
    }
}

/**
 * Draws a 12dp square swatch with 3dp rounded corners, 8dp away from a vertically centered label.
 */
@Composable
internal fun ColorKey(
    color: Color,
    label: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(
            modifier = Modifier.size(12.dp).background(color, RoundedCornerShape(3.dp)),
        )
        // The label always uses SettlementNavy at 80% alpha, whatever the swatch color, so only
        // the swatch shows the key color.
        Text(text = label, color = SettlementNavy.copy(alpha = 0.8f), fontSize = 12.sp)
    }
}
