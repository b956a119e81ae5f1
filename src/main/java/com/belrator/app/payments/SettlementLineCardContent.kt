package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.cash.CashHandoverStatus
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.MomentFormat
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash

import java.util.Locale

/**
 * Tarjeta de rendición de una línea del viaje: totales por tipo, lo que queda
 * a verificar, el saldo, las entregas de plata y lo que presentó.
 */
@Composable
internal fun SettlementLineCardContent(
    line: SettlementLine,
    breakdown: SettlementBreakdown,
    floatReceived: Long,
    stillToHandOver: Long,
    // True for an account that hands its cash over (not a final holder). It gates the status text
    // and both "todavía no" messages.
    handsOver: Boolean,
    movements: List<SettlementMovement>,
    submission: SettlementSubmission?,
    accountLabel: String,
    expenseItems: List<TripExpense>,
    accountNames: Map<String, String>,
    attachments: AttachmentStore?,
) {
    // Rejected handovers are kept on purpose, because the status is not filtered. They are listed
    // in grey with their reason, so the history shows every attempt. Zero-amount movements are
    // dropped.
    val gaveMovements = movements
        .filter { it.direction == MovementDirection.GAVE }
        .filter { it.amount != 0L }

    Box {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .background(Rutacash.colors.accentSoft, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Iniciales de hasta dos palabras del título.
                    val initials = accountLabel.split(' ', ',').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase(Locale.ROOT) }
                    // If the title is blank or holds only separators, the initials are empty and
                    // the circle stays blank.
                    Text(
                        initials,
                        color = Rutacash.colors.accent,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The weight gives the title the rest of the row, and it is cut to one ellipsized
                // line.
                Text(
                    accountLabel,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    color = SettlementNavy,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Cada tarjeta abre su detalle al tocarla.
            // `rememberSaveable` (no remember) para que el detalle abierto en una
            // tarjeta SOBREVIVA a una recomposición y no reaparezca en otra.
            var detailKind by rememberSaveable(line.accountId) { mutableStateOf<SettlementDetailKind?>(null) }
            // Cash and transfer expenses are summed from the line, not from the breakdown. The
            // same value goes to the dialog, so the tile and the dialog agree.
            val expenses = line.expenses.cash + line.expenses.transfer
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                SettlementTile("Efectivo cobrado", breakdown.cashTotal, SettlementCashColor, Modifier.weight(1f)) {
                    detailKind = SettlementDetailKind.CASH
                }
                SettlementTile("Transferencias acreditadas", breakdown.creditedTotal, SettlementCreditedColor, Modifier.weight(1f)) {
                    detailKind = SettlementDetailKind.CREDITED
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                SettlementTile("Transferencias rechazadas", breakdown.rejectedTotal, SettlementRejectedColor, Modifier.weight(1f)) {
                    detailKind = SettlementDetailKind.REJECTED
                }
                // Los gastos del viaje aparecen junto a los ingresos.
                SettlementTile("Gastos", expenses, SettlementExpenseColor, Modifier.weight(1f)) {
                    detailKind = SettlementDetailKind.EXPENSES
                }
            }
            // “A verificar” solo se muestra cuando hay algo pendiente.
            if (breakdown.pendingTotal > 0L) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { detailKind = SettlementDetailKind.PENDING }
                        .padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The count is the number of pending items, while the amount beside it is
                    // their total.
                    Text(
                        "A verificar (${breakdown.pending.size}) ›", color = SettlementPendingColor, fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        PesoAmountFormat.format(breakdown.pendingTotal), color = SettlementPendingColor,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Only one detail kind is open per card at a time. Dismissing resets it to null, and
            // tapping another tile replaces it.
            detailKind?.let { kind ->
                SettlementDetailDialog(
                    kind = kind,
                    personName = accountLabel,
                    breakdown = breakdown,
                    expenseItems = expenseItems,
                    expenseTotal = expenses,
                    accountNames = accountNames,
                    attachments = attachments,
                    onClose = { detailKind = null },
                )
            }
            // Caja inicial recibida, cuando la hubo.
            if (floatReceived > 0L) {
                SettlementLineText("Caja inicial recibida", floatReceived, SettlementPetrol)
            }
            // "Falta entregar" si todavía lo tiene encima; "Recibido y ya en la
            // empresa" si no. Con saldo negativo "La empresa le debe" en naranja.
            val statusText = if (stillToHandOver < 0L) "La empresa le debe"
            else if (handsOver && stillToHandOver > 0L) "Falta entregar"
            else "Recibido y ya en la empresa"
            // The sign travels in the label and colour, and the amount is always shown positive.
            // For example, a balance of -1500 reads "La empresa le debe" 1500 in orange.
            SettlementLineText(statusText, kotlin.math.abs(stillToHandOver), if (stillToHandOver < 0L) SettlementOrange else SettlementNavy, emphasized = true)
            // Historial de entregas de plata, cada una con su fecha y, si fue
            // rechazada, el motivo.
            if (gaveMovements.isNotEmpty()) {
                Text("Entregas de plata", color = SettlementPetrol, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                gaveMovements.forEach { movement ->
                    val counterpart = accountNames[movement.counterpartAccountId]?.takeIf { it.isNotBlank() }
                        ?: movement.counterpartAccountId
                    val rejected = movement.status == CashHandoverStatus.REJECTED
                    // El rechazado sale en gris; el resto, petrol.
                    MovementLineText(
                        label = movement.label(counterpart),
                        amount = movement.amount,
                        color = if (rejected) SettlementGrey else SettlementPetrol,
                        struck = rejected,
                    )
                    // Detalle del movimiento: cuándo y, si fue rechazado, el motivo.
                    val whenText = movement.atMillis.takeIf { it > 0L }?.let(MomentFormat::format)
                    val reasonText = movement.rejectionReason.takeIf { rejected && it.isNotBlank() }?.let { "Motivo: $it" }
                    // When there is neither a date nor a reason, this is empty and no line is
                    // drawn.
                    val detail = listOfNotNull(whenText, reasonText).joinToString(" · ")
                    if (detail.isNotEmpty()) {
                        Text(detail, color = SettlementNavy.copy(alpha = 0.55f), fontSize = 11.sp)
                    }
                }
            }
            // Sin ninguna entrega que cuente y con saldo por entregar.
            val gaveAny = gaveMovements.any { it.direction == MovementDirection.GAVE && it.counts }
            if (handsOver && !gaveAny && stillToHandOver > 0L) {
                Text(
                    "Todavía no entregó nada de este viaje.",
                    color = SettlementNavy.copy(alpha = 0.62f), fontSize = 12.sp,
                )
            }
            // Lo que presentó en su rendición y la diferencia con lo esperado.
            if (submission != null) {
                // A positive difference means more cash was declared than expected. For example,
                // -200 shows "Diferencia: falta" 200 in orange, and only 0 turns green.
                val difference = SettlementSubmissions.difference(submission, line)
                SettlementLineText("Presentó (efectivo declarado)", submission.declaredCash, SettlementNavy)
                val differenceText = if (difference == 0L) "Diferencia: cierra"
                else if (difference > 0L) "Diferencia: declara de más"
                else "Diferencia: falta"
                SettlementLineText(
                    differenceText, kotlin.math.abs(difference),
                    if (difference == 0L) SettlementGreen else SettlementOrange, emphasized = true,
                )
                // The separator is added only for a non-blank note, so an empty note leaves the
                // date alone.
                val noteText = submission.note.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
                Text(
                    MomentFormat.format(submission.atMillis) + noteText,
                    color = SettlementNavy.copy(alpha = 0.62f), fontSize = 12.sp,
                )
            } else if (handsOver && line.accountId.isNotBlank()) {
                // This is shown only when money was received and the line has a non-blank account
                // id.
                Text(
                    "Todavía no presentó su rendición.",
                    color = SettlementNavy.copy(alpha = 0.62f), fontSize = 12.sp,
                )
            }
        }
    }
}
