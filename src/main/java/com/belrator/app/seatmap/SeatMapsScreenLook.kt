package com.belrator.app.seatmap

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belrator.app.ui.theme.Rutacash

/** Ink of the seat map's titles and banners; read from the theme on each access. */
internal val MapNavy: Color
    @Composable get() = Rutacash.colors.ink

/** Colour of the "Reservar" label, the same gold as a reserved seat. */
internal val ReservedGold: Color
    @Composable get() = Rutacash.colors.reserved

/** Empty room after the last list item, so a selected row can scroll up above the seat sheet. */
internal val SelectionRoomBelow: Dp = 320.dp
