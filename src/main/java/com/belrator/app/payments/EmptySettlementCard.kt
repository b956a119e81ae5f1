/*
 * Renders an empty-state card for settlements: a bold headline worded according to the admin flag,
 * over a fixed, dimmer hint that it fills in once the first trip payment or expense is recorded.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun EmptySettlementCard(admin: Boolean) = Card {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // When admin is true the headline says there is nothing to settle yet in general;
        // otherwise it tells the user they personally have nothing to settle.
        Text(
            text = if (admin) "Todavía no hay nada que rendir" else "No tenés nada que rendir",
            color = SettlementNavy,
            fontWeight = FontWeight.SemiBold
        )
        // The same color at 70% alpha and a smaller 13sp size mark this as secondary text beneath
        // the headline.
        Text(
            text = "Aparece acá en cuanto se registre el primer cobro o el primer gasto del viaje.",
            color = SettlementNavy.copy(alpha = 0.7f),
            fontSize = 13.sp
        )
    }
}
