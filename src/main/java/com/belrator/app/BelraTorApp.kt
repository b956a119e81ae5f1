package com.belrator.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.belrator.app.accounts.EntryScreen
import com.belrator.app.ui.theme.Appearance
import com.belrator.app.ui.theme.AppearanceStore
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashTheme
import com.belrator.app.ui.theme.rutacashBackground

/** Acento de la app (petróleo), para las piezas de la raíz. */
internal val Petrol: Color
    @Composable get() = Rutacash.colors.accent

/** Tinta principal (azul marino), para las piezas de la raíz. */
internal val Navy: Color
    @Composable get() = Rutacash.colors.ink

/** Tarjeta que avisa que los datos son simulados. */
@Composable
fun SimulatedDataBanner() {
    Card(
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.warningSoft),
        content = ComposableSingletonsMainActivityKt.simulatedDataCardContent,
    )
}

/** Raíz de la app: tema y la primera pantalla de la sesión. */
@Composable
fun BelraTorApp() {
    val context = LocalContext.current
    val appearanceStore = remember { AppearanceStore.from(context) }
    val appearance by remember { mutableStateOf(appearanceStore.read()) }
    RutacashTheme(dark = Appearance.isDark(appearance, isSystemInDarkTheme())) {
        Box(Modifier.fillMaxSize().rutacashBackground(Rutacash.colors)) {
            EntryScreen(
                notice = null,
                busy = false,
                errorMessage = null,
                onGoogle = {},
                onPassword = { _, _ -> },
                onHaveCode = {},
            )
        }
    }
}
