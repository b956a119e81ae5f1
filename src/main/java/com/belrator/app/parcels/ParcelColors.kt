/*
 * Gives the parcel screen's colour names composable getters over the Rutacash theme palette, so
 * each read resolves against the current theme; only the background is a fixed colour, always
 * transparent.
 */
package com.belrator.app.parcels

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belrator.app.ui.theme.Rutacash

// Theme-backed colours used by the trip parcel screen.

internal val parcelNavy: Color
    @Composable get() = Rutacash.colors.ink
internal val parcelBackground: Color
    @Composable get() = Color.Transparent
internal val parcelPetrol: Color
    @Composable get() = Rutacash.colors.accent
internal val parcelGreen: Color
    @Composable get() = Rutacash.colors.paid
internal val parcelGold: Color
    @Composable get() = Rutacash.colors.verify

internal val parcelOrange: Color
    @Composable get() = Rutacash.colors.warning
