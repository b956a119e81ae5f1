package com.belrator.app.seatmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One row of the seat map: left side, aisle seat (or the aisle gap) and right side. Each seat is
 * coloured by its sale, reservation and payment state; the selected seat and the seats of a
 * multi-seat pick are drawn highlighted. A tap hands the cell to [onSeatTap].
 */
@Composable
internal fun SeatMapRow(
    rowCells: AisleRow,
    hasAisleRow: Boolean,
    selectedNumber: Int?,
    multiSelected: Set<Int>,
    occupied: Set<Int>,
    reserved: Set<Int>,
    pending: Set<Int>,
    paymentStates: Map<Int, SeatPaymentState>?,
    canInteract: Boolean,
    onSeatTap: (MapCell) -> Unit,
    modifier: Modifier = Modifier,
) {
    val side: @Composable (List<MapCell>, Modifier) -> Unit = { cells, sideModifier ->
        Row(sideModifier.fillMaxHeight(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            AisleSeat.spans(cells).forEach { (cell, span) ->
                when (cell) {
                    is SeatCell -> {
                        val look = SeatStatusResolver.lookFor(cell, selectedNumber, occupied, reserved, paymentStates)
                        Seat3D(
                            look = look.copy(translucent = look.translucent || cell.number in multiSelected),
                            number = cell.number.toString(),
                            description = "Asiento ${cell.number}, ${SeatStatusLabels.labelFor(look.status)}",
                            enabled = canInteract,
                            onClick = { onSeatTap(cell) },
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            pendingUpload = cell.number in pending,
                        )
                    }
                    is FeatureCell -> MapFeatureSlot(cell.label, Modifier.weight(span.toFloat()).fillMaxHeight())
                }
            }
        }
    }
    Row(modifier.fillMaxWidth().height(58.dp), verticalAlignment = Alignment.CenterVertically) {
        side(rowCells.left, Modifier.weight(1f))
        val aisle = rowCells.aisle
        if (aisle != null) {
            side(listOf(aisle), Modifier.width(46.dp).padding(horizontal = 3.dp))
        } else {
            // With an aisle seat anywhere on the deck, the gap keeps its width so columns line up.
            Spacer(Modifier.width(if (hasAisleRow) 46.dp else 18.dp))
        }
        side(rowCells.right, Modifier.weight(1f))
    }
}
