package com.belrator.app.payments

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belrator.app.ui.theme.Rutacash

// Composable colour accessors that give the settlement screen its palette, mostly taken from the app theme.
internal val SettlementNavy: Color
    /**
     * A getter, not a stored value, so each read reflects the current theme.
     */
    @Composable get() = Rutacash.colors.ink

internal val SettlementBackground: Color
    /**
     * Transparent, so the hosting surface shows through instead of a theme colour.
     */
    @Composable get() = Color.Transparent

internal val SettlementGreen: Color
    @Composable get() = Rutacash.colors.paid

internal val SettlementGold: Color
    @Composable get() = Rutacash.colors.verify

internal val SettlementOrange: Color
    @Composable get() = Rutacash.colors.warning

internal val SettlementPetrol: Color
    @Composable get() = Rutacash.colors.accent

internal val SettlementGrey: Color
    @Composable get() = Rutacash.colors.inkSoft
