/*
 * Renders a settlement breakdown inside a Compose card: one row per MoneyStep with a sign badge, a
 * label and a formatted amount, then a divider and a total row driven only by the balance
 * argument. The card never sums the steps itself, so the total shown is whatever balance the
 * caller passes, and the two can disagree.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.cash.MoneyStep
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.SectionLabel
import com.belrator.app.layout.moneyToneColor
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.Rutacash
import kotlin.math.abs

// The account card: lists each money step with its amount, then draws the settlement line and total.
// A negative balance means the company owes the driver.
@Composable
fun MyAccountCard(
    steps: List<MoneyStep>,
    balance: Long,
) {
    val colors = Rutacash.colors
    ClearCard {
        SectionLabel("La cuenta, paso a paso", Modifier.padding(top = 0.dp))

        // Rows keep the list's order; with an empty list the card still shows the header, the
        // divider and the total row.
        steps.forEach { step ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge tint and glyph both follow step.adds, so a step that adds gets the
                // paid colour and "+", and any other step gets a muted border tint with a minus
                // sign.
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .background(
                            if (step.adds) colors.paid.copy(alpha = 0.16f)
                            else colors.border.copy(alpha = 0.7f),
                            RoundedCornerShape(8.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        if (step.adds) "+" else "\u2212",
                        color = if (step.adds) colors.paid else colors.ink,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Weight 1f gives the label all leftover width, which pushes the amount flush to
                // the right edge of each row.
                Text(step.label, color = colors.ink, fontSize = 14.sp, modifier = Modifier.weight(1f))
                // The amount colour comes from step.tone, not from step.adds, so a step's sign and
                // its colour are chosen independently.
                Text(
                    PesoAmountFormat.format(step.amount),
                    color = moneyToneColor(step.tone),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        HorizontalDivider(color = colors.border)

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(26.dp)
                    .background(colors.accent.copy(alpha = 0.16f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("=", color = colors.accent, fontWeight = FontWeight.Bold)
            }
            // A zero balance falls into the "to hand over" branch; for example, a balance of -1500
            // shows "La empresa te debe" with 1500.
            Text(
                if (balance < 0) "La empresa te debe" else "Te queda para entregar",
                color = colors.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The absolute value is formatted, so the direction of the debt is carried only by the
            // wording and by the warning or accent colour.
            Text(
                PesoAmountFormat.format(abs(balance)),
                color = if (balance < 0) colors.warning else colors.accent,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
        }
    }
}
