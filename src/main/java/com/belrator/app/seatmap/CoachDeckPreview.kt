/*
 * Renders a deck layout as a front-facing seat map that can be tapped. CoachDeckPreview draws the
 * rounded deck frame and the front header, then splits the deck into rows with AisleSeat.rowsOf.
 * Each row is laid out as a left side, then either an aisle cell or a gap, then a right side.
 * PreviewSide turns each group of cells into seats or feature slots and gives each one a
 * DeckCellPosition. It highlights the cell equal to selected and passes taps to onCellClick. Every
 * seat is drawn as FREE, since only structure is shown.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

/**
 * Vista del piso, mostrada de frente e interactiva.
 * Sin estados operativos: es estructura, no disponibilidad.
 */
@Composable
fun CoachDeckPreview(
    deck: DeckLayout,
    modifier: Modifier = Modifier,
    selected: DeckCellPosition? = null,
    onCellClick: ((DeckCellPosition) -> Unit)? = null,
) {
    val colors = Rutacash.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                colors.ink.copy(alpha = 0.05f),
                RoundedCornerShape(topStart = 36.dp, topEnd = 36.dp, bottomEnd = 18.dp, bottomStart = 18.dp),
            )
            .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Frente del piso, curvado.
        Box(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(30.dp)
                .background(
                    Brush.verticalGradient(listOf(colors.accent.copy(alpha = 0.30f), colors.accent.copy(alpha = 0.04f))),
                    RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomStart = 6.dp, bottomEnd = 6.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text("FRENTE", color = colors.accent, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                fontFamily = RutacashFonts.display, letterSpacing = 2.sp)
        }

        // This message is added alongside the row loop below, not in place of it.
        if (deck.rows.isEmpty()) {
            Text("Este piso no tiene butacas.", modifier = Modifier.padding(16.dp), color = colors.inkSoft, fontSize = 13.sp)
        }

        val rows = AisleSeat.rowsOf(deck)
        // If any row has an aisle cell, rows without one reserve the same 46 dp, so the left and
        // right columns line up down the deck; otherwise the gap is a narrower 18 dp.
        val hasFixedAisle = rows.any { it.aisle != null }
        rows.forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier.fillMaxWidth().height(58.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both sides take weight 1, so they split the width left after the fixed aisle or
                // gap equally.
                PreviewSide(row.left, rowIndex, left = true, selected, onCellClick, Modifier.weight(1f))
                val aisle = row.aisle
                if (aisle != null) {
                    PreviewSide(listOf(aisle), rowIndex, left = false, selected, onCellClick, Modifier.width(46.dp).padding(horizontal = 3.dp))
                } else {
                    Spacer(Modifier.width(if (hasFixedAisle) 46.dp else 18.dp))
                }
                PreviewSide(row.right, rowIndex, left = false, selected, onCellClick, Modifier.weight(1f), firstIndex = if (aisle != null) 1 else 0)
            }
        }
    }
}

/**
 * Lays out one group of cells, spacing them 4 dp apart.
 */
@Composable
private fun PreviewSide(
    cells: List<MapCell>,
    rowIndex: Int,
    left: Boolean,
    selected: DeckCellPosition?,
    onCellClick: ((DeckCellPosition) -> Unit)?,
    modifier: Modifier,
    firstIndex: Int = 0,
) {
    Row(
        modifier = modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The index advances by each cell's span, not by one. For example, with firstIndex 0, a
        // feature of span 2 takes index 0 and the seat after it takes 2.
        var childIndex = firstIndex
        AisleSeat.spans(cells).forEach { (cell, span) ->
            val pos = DeckCellPosition(rowIndex, left, childIndex)
            childIndex += span
            // The match uses DeckCellPosition's equals, so the highlight follows row, side and
            // index rather than object identity.
            val isSel = pos == selected
            when (cell) {
                is SeatCell -> Seat3D(
                    look = SeatLook(SeatStatus.FREE, translucent = isSel),
                    number = cell.number.toString(),
                    description = "Asiento ${cell.number}",
                    enabled = onCellClick != null,
                    onClick = remember(pos, onCellClick) { { onCellClick?.invoke(pos) } },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
                is FeatureCell -> MapFeatureSlot(
                    label = cell.label,
                    modifier = Modifier
                        .weight(span.toFloat())
                        .fillMaxHeight()
                        .then(if (isSel) Modifier.background(Rutacash.colors.accent.copy(alpha = 0.25f), RoundedCornerShape(10.dp)) else Modifier)
                        .then(
                            if (onCellClick != null) Modifier.clickable(onClick = remember(pos, onCellClick) { { onCellClick(pos) } })
                            else Modifier
                        ),
                )
            }
        }
    }
}
