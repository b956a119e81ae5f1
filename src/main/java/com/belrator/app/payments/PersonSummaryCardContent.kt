/*
 * Renders one person's settlement summary in Compose: a header row with an initials badge, the
 * name and role, and a status label over the balance amount; then a row of three cash figures, a
 * submission line and an optional actions slot. The internal entry point forwards its arguments to
 * the private card under new names: handsOver becomes linked, remaining becomes balance,
 * floatReceived becomes the received cash, handedOver becomes delivered, and expanded decides
 * whether the detail slot is drawn. Everything else is drawn as passed in.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SmallFigure
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.RutacashColors
import com.belrator.app.ui.theme.RutacashFonts
import kotlin.math.abs

// Summary card for one person's settlement: initials, name, role, balance,
// cash figures, submission status and optional actions.
@Composable
private fun PersonSummaryCard(
    colors: RutacashColors,
    line: SettlementLine,
    name: String,
    role: UserRole?,
    linked: Boolean,
    balance: Long,
    cashReceived: Long,
    delivered: Long,
    submission: SettlementSubmission?,
    showActions: Boolean,
    modifier: Modifier = Modifier,
    actions: @Composable () -> Unit,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(
                modifier = Modifier.size(40.dp).background(colors.accentSoft, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Initials come from splitting on spaces and commas, dropping blank pieces,
                // keeping the first two words and uppercasing each first letter, so "Pérez, Ana"
                // gives "PA"; a blank name leaves the badge empty.
                Text(
                    name.split(' ', ',').filter { it.isNotBlank() }.take(2)
                        .joinToString("") { it.take(1).uppercase() },
                    color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                )
            }
            // The weight makes this column take the leftover width, so a long name is cut with an
            // ellipsis instead of pushing the balance column off the row.
            Column(Modifier.weight(1f)) {
                Text(name, color = colors.ink, fontWeight = FontWeight.Bold, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (role != null) Text(role.displayName, color = colors.inkSoft, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Balance: >0 falta entregar, <0 la empresa le debe.
                val toneColor = when {
                    // The unlinked case is checked first, so it wins over any balance; both
                    // nonzero signs share the warning color and only a zero balance gets the paid
                    // color.
                    !linked -> colors.ink
                    balance < 0 -> colors.warning
                    balance > 0 -> colors.warning
                    else -> colors.paid
                }
                Text(
                    when {
                        // These branches follow the same order as the tone above, so the label and
                        // the amount's color always match.
                        !linked -> "Ya en la empresa"
                        balance < 0 -> "La empresa le debe"
                        balance > 0 -> "Falta entregar"
                        else -> "Al día"
                    },
                    color = colors.inkSoft, fontSize = 11.sp,
                )
                // The amount is shown without its sign because the label carries the direction; a
                // balance of -1500 reads "La empresa le debe" next to the formatted 1500.
                Text(
                    PesoAmountFormat.format(abs(balance)),
                    color = toneColor, fontWeight = FontWeight.Bold, fontSize = 17.sp, fontFamily = RutacashFonts.display,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Collected cash is the credited cash from the totals plus the credited cash from
            // parcels.
            val cashCollected = line.totals.cashCredited + line.parcels.cashCredited
            // Sin cobros registrados pero con caja recibida: se muestra la caja
            // recibida en lugar de "Cobró: $0".
            if (cashCollected == 0L && cashReceived > 0L) {
                // With 0 collected and 5000 received, this shows "Caja recibida" with 5000; when
                // both are 0 the "Cobró" branch shows zero.
                SmallFigure("Caja recibida", PesoAmountFormat.format(cashReceived), MoneyTone.PAID, Modifier.weight(1f))
            } else {
                SmallFigure("Cobró", PesoAmountFormat.format(cashCollected), MoneyTone.PAID, Modifier.weight(1f))
            }
            // Each of the three figures gets an equal weight, so they split the row's width
            // evenly.
            SmallFigure("Gastó", PesoAmountFormat.format(line.expenses.total), MoneyTone.EXPENSE, Modifier.weight(1f))
            SmallFigure("Entregó", PesoAmountFormat.format(delivered), MoneyTone.PLAIN, Modifier.weight(1f))
        }
        // Presentación de rendición del miembro.
        if (linked && line.accountId.isNotBlank()) {
            // This line appears only for a linked person with a non-blank account id. The text,
            // color and weight all switch on whether a submission exists.
            Text(
                if (submission == null) "Todavía no presentó su rendición."
                else "Presentó su rendición: dice que tiene ${PesoAmountFormat.format(submission.declaredCash)}.",
                color = if (submission != null) colors.paid else colors.inkSoft,
                fontSize = 12.sp,
                fontWeight = if (submission != null) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
        // The actions slot is composed only when showActions is true; the body passes its expanded
        // flag here.
        if (showActions) actions()
    }
}

// The body of the summary card that PersonSummaryCard(line, accountNames, ...) draws inside its
// ClearCard: a final holder is not linked, and the detail shows only while the card is expanded.
@Composable
internal fun PersonSummaryCardBody(
    handsOver: Boolean,
    line: SettlementLine,
    submission: SettlementSubmission?,
    colors: RutacashColors,
    expanded: Boolean,
    detail: @Composable () -> Unit,
    accountLabel: String,
    role: UserRole?,
    remaining: Long,
    floatReceived: Long,
    handedOver: Long,
) = PersonSummaryCard(
    colors = colors,
    line = line,
    name = accountLabel,
    role = role,
    linked = handsOver,
    balance = remaining,
    cashReceived = floatReceived,
    delivered = handedOver,
    submission = submission,
    showActions = expanded,
    actions = detail,
)
