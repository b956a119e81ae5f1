package com.belrator.app.payments

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belrator.app.ui.theme.Rutacash

// Composable colour accessors that give the settlement screen its palette, mostly taken from the app theme.
private val SettlementNavy: Color
    /**
     * A getter, not a stored value, so each read reflects the current theme.
     */
    @Composable get() = Rutacash.colors.ink

private val SettlementBackground: Color
    /**
     * Transparent, so the hosting surface shows through instead of a theme colour.
     */
    @Composable get() = Color.Transparent

private val SettlementGreen: Color
    @Composable get() = Rutacash.colors.paid

private val SettlementGold: Color
    @Composable get() = Rutacash.colors.verify

private val SettlementOrange: Color
    @Composable get() = Rutacash.colors.warning

private val SettlementPetrol: Color
    @Composable get() = Rutacash.colors.accent

private val SettlementGrey: Color
    @Composable get() = Rutacash.colors.inkSoft
