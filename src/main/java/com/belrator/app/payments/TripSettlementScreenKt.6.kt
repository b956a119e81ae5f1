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

// Members used here but declared elsewhere in the file:
//   val SettlementNavy: Color (composable getter)
//   @Composable fun ColorsCardContent()

@Composable
private fun MovementLineText(
    label: String,
    amount: Long,
    color: Color,
    struck: Boolean,
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // The label takes weight 1f, so a long label shrinks or wraps while the amount keeps its
        // full width at the right edge.
        Text(
            text = label,
            color = color,
            fontSize = 13.sp,
            textDecoration = if (struck) TextDecoration.LineThrough else null,
            modifier = Modifier.weight(1f),
        )
        // The amount uses the same color and strike-through as the label, so a struck movement
        // reads as one crossed-out line, amount included.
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
    // It uses the same surface container color as EmptySettlementCard, so both cards share one
    // background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        ColorsCardContent()
    }
}

@Composable
private fun ColorKey(
    color: Color,
    label: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // This 12dp rounded square shows the key's color, drawn next to its label.
        Box(
            modifier = Modifier.size(12.dp).background(color, RoundedCornerShape(3.dp)),
        )
        // The label is the navy at 0.8 alpha, softer than the full navy used for titles.
        Text(text = label, color = SettlementNavy.copy(alpha = 0.8f), fontSize = 12.sp)
    }
}

@Composable
fun EmptySettlementCard(showsEveryone: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "El semáforo aparece",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = SettlementNavy,
            )
            // showsEveryone switches the wording between everyone's payments and only the viewer's
            // own debts and credits.
            Text(
                text =
                    if (showsEveryone) {
                        "Cuando todos registren su pago en el viaje, ahí vas a ver quién recibe y quién debe."
                    } else {
                        "Cuando registres tu pago en el viaje, ahí vas a ver a quién le debés y quién te debe."
                    },
                fontSize = 11.sp,
                color = SettlementNavy.copy(alpha = 0.55f),
            )
        }
    }
}
