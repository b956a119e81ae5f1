package com.belrator.app.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.layout.MomentFormat
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.RutacashColors
import com.belrator.app.ui.theme.RutacashFonts

/**
 * Tarjeta de un gasto del viaje: concepto, monto, detalle, proveedor y
 * lugar, estado de la foto del ticket, veredicto de la revisión y, si se
 * permite, el botón para anularlo.
 */
@Composable
fun ExpenseCard(
    expense: TripExpense,
    source: String,
    colors: RutacashColors,
    review: ExpenseReview?,
    reviewerNames: Map<String, String>,
    store: AttachmentStore?,
    canReverse: Boolean,
    onReverse: () -> Unit,
) {
    // Concepto + monto. El concepto ilustra color: navy por defecto,
    // naranja si el gasto es una anulación.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Las anulaciones abren la etiqueta con "Anulación ·".
        val labelText =
            if (expense.isReversal) "Anulación · ${expense.concept.displayName}"
            else expense.concept.displayName
        // Weight 1 gives the label the leftover width and cuts it to one ellipsized line, so the
        // amount is never squeezed.
        Text(
            labelText,
            Modifier.weight(1f),
            color =
                if (expense.isReversal) expenseOrange
                else expenseNavy,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // A reversal's amount is shown in the soft ink color instead of the expense color.
        Text(
            PesoAmountFormat.format(expense.amount),
            color =
                if (expense.isReversal) colors.inkSoft
                else colors.expense,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
    }
    // Detalle del gasto, si lo hay.
    val detail = ExpenseFormRules.detail(expense)
    if (detail != null) {
        Text(
            detail,
            color = expenseNavy.copy(alpha = 0.85f),
            fontSize = 14.sp,
        )
    }
    // Proveedor · lugar del comprobante, cuando se capturaron.
    val ticket =
        listOf(expense.supplier, expense.place).filter { it.isNotBlank() }
    // Blank fields are dropped first, so a single value shows without a dangling " · " and nothing
    // shows when both are blank.
    if (ticket.isNotEmpty()) {
        Text(
            ticket.joinToString(" · "),
            color = colors.inkSoft,
            fontSize = 13.sp,
        )
    }
    Text(
        "${if (expense.isCash) "Efectivo" else "Transferencia"} · " +
            "$source · ${MomentFormat.format(expense.atMillis)}",
        color = colors.inkSoft,
        fontSize = 12.sp,
    )
    // Reversals show no receipt status; the status reads `hasNoReceipt`, while the viewer below
    // checks `receiptId`.
    if (!expense.isReversal) {
        // Estado de la foto del ticket del gasto.
        if (expense.hasNoReceipt) {
            Text(
                "Falta la foto del ticket",
                color = expenseOrange,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        } else {
            Text(
                "Con foto del ticket",
                color = expenseGreen,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
    // El veredicto del revisor: nombre del revisor con su id de
    // respaldo, y la nota si la hay.
    if (review != null) {
        // A missing or blank entry in the map falls back to the raw account id, so the reviewer
        // slot is never empty.
        val reviewerName =
            reviewerNames[review.reviewerAccountId]
                .takeUnless { it.isNullOrBlank() }
                ?: review.reviewerAccountId
        val note = review.note.takeUnless { it.isBlank() }
        // A blank note adds no trailing separator: the text is "<verdict> · <reviewer>", plus " ·
        // <note>" only when a note exists.
        val veredicto =
            "${review.verdict.displayName} · $reviewerName" +
                (if (note == null) "" else " · $note")
        Text(
            veredicto,
            color =
                when (review.verdict) {
                    // This `when` is used as a value, so it must cover every verdict; a new
                    // verdict fails to compile until it gets a color here.
                    ExpenseVerdict.APPROVED -> expenseGreen
                    ExpenseVerdict.REJECTED -> colors.danger
                    ExpenseVerdict.OBSERVED -> expenseOrange
                },
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    if (expense.isReversal) {
        Text(
            "Motivo: ${expense.voidReason}",
            color = expenseOrange,
            fontSize = 12.sp,
        )
    }
    // La foto del ticket, si se capturó.
    if (store != null && expense.receiptId.isNotBlank()) {
        // Shown only when a store is supplied and the receipt id is not blank.
        ReceiptViewer(
            receiptId = expense.receiptId,
            attachments = store,
            tripId = expense.tripId,
        )
    }
    // Botón para anular el gasto, si está permitido.
    if (canReverse) {
        TextButton(onClick = onReverse) {
            Text(
                "Anular este gasto",
                color = colors.inkSoft,
                fontSize = 13.sp,
            )
        }
    }
}
