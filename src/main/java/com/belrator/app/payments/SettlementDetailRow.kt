/*
 * Draws settlement entries with Compose: a card that pairs a title with an amount and adds status,
 * detail and a receipt only when they are present, and a lighter single row for labelled sums.
 * Both functions format the Long amount through PesoAmountFormat.format and use the caller's color
 * for that amount, so one color ties the amount to its status or label.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash

// Card with a title and amount, plus optional status, detail text and receipt viewer.
@Composable
internal fun SettlementDetailRow(
    title: String,
    detail: String,
    status: String,
    amount: Long,
    color: Color,
    receiptId: String,
    tripId: String?,
    attachments: AttachmentStore?
) {
    // Theme colors give the card its surface, the title its ink and the detail its softer ink,
    // while the amount and status take the passed color.
    val colors = Rutacash.colors
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.surface)
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the title all width the amount does not need, so a long title
                // wraps while the amount keeps its full width at the right.
                Text(
                    title,
                    color = colors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    PesoAmountFormat.format(amount),
                    color = color,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // A blank or whitespace-only status or detail adds no Text at all, so the column has
            // no empty line or extra 3.dp gap.
            if (status.isNotBlank()) {
                Text(status, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            if (detail.isNotBlank()) {
                Text(detail, color = colors.inkSoft, fontSize = 12.sp)
            }
            // The receipt is only shown when there is a store to load it from.
            if (attachments != null && receiptId.isNotBlank()) {
                // A null tripId is passed to the viewer as an empty string.
                ReceiptViewer(receiptId, attachments, tripId = tripId.orEmpty())
            }
        }
    }
}

// Single line with a label on the left and a formatted amount on the right.
@Composable
internal fun SettlementLineText(
    label: String,
    amount: Long,
    color: Color,
    emphasized: Boolean = false
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The label uses the same color at 86% alpha so the bold amount stands out; emphasized
        // raises both texts from 13 to 15 sp and makes the label bold.
        Text(
            label,
            color = color.copy(alpha = 0.86f),
            fontSize = if (emphasized) 15.sp else 13.sp,
            fontWeight = if (emphasized) FontWeight.Bold else FontWeight.Normal
        )
        Text(
            PesoAmountFormat.format(amount),
            color = color,
            fontSize = if (emphasized) 15.sp else 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
