package com.belrator.app.seatmap

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash

/** One legend entry: a dot in the seat's colours and "Libres 12". */
@Composable
internal fun LegendCountItem(count: SeatLegendCount) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(12.dp).background(seatDotBrush(count.status), CircleShape))
        Text(count.text, color = Rutacash.colors.inkSoft, fontSize = 13.sp)
    }
}
