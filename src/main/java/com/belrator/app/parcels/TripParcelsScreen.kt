package com.belrator.app.parcels

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belrator.app.ui.theme.Rutacash

// Theme-backed colours used by the trip parcel screen.

private val ParcelNavy: Color
    /**
     * Each getter reads the theme on every access, so colours follow the active theme instead of
     * being fixed once.
     */
    @Composable get() = Rutacash.colors.ink
private val ParcelBackground: Color
    /**
     * Transparent, so the enclosing surface shows through.
     */
    @Composable get() = Color.Transparent
private val ParcelPetrol: Color
    @Composable get() = Rutacash.colors.accent
private val ParcelGreen: Color
    @Composable get() = Rutacash.colors.paid
private val ParcelGold: Color
    @Composable get() = Rutacash.colors.verify

private val ParcelOrange: Color
    @Composable get() = Rutacash.colors.warning
