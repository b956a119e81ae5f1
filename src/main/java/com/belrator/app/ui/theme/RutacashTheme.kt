/*
 * Builds the app theme from a light or dark palette. RutacashTheme maps palette tokens onto a
 * Material 3 color scheme, sets the icon contrast of the system bars, and wraps content in
 * MaterialTheme with the shared shapes and an all-Inter typography. The raw palette is also
 * published through LocalRutacashColors for tokens Material has no slot for. Typography reads
 * RutacashFonts.text, so RutacashFonts.init must run before the first composition or font creation
 * throws.
 */
package com.belrator.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.core.view.WindowCompat

/** Canal de tokens propios de color para todo el árbol de Compose. */
internal val LocalRutacashColors = staticCompositionLocalOf { RutacashColors.light }

/** Inter en todos los estilos Material (ver RutacashFonts: display = text). */
private fun typography(): Typography {
    // A new Typography is built on every call, so each recomposition of RutacashTheme repeats
    // these copies; the font family itself is created once by its lazy property.
    val base = Typography()
    fun text(style: TextStyle) = style.copy(fontFamily = RutacashFonts.text)
    fun display(style: TextStyle) = style.copy(fontFamily = RutacashFonts.display)
    // Display, headline and titleLarge take the display family and the smaller styles take text;
    // because display returns text, both groups render the same.
    return base.copy(
        displayLarge = display(base.displayLarge),
        displayMedium = display(base.displayMedium),
        displaySmall = display(base.displaySmall),
        headlineLarge = display(base.headlineLarge),
        headlineMedium = display(base.headlineMedium),
        headlineSmall = display(base.headlineSmall),
        titleLarge = display(base.titleLarge),
        titleMedium = text(base.titleMedium),
        titleSmall = text(base.titleSmall),
        bodyLarge = text(base.bodyLarge),
        bodyMedium = text(base.bodyMedium),
        bodySmall = text(base.bodySmall),
        labelLarge = text(base.labelLarge),
        labelMedium = text(base.labelMedium),
        labelSmall = text(base.labelSmall),
    )
}

/**
 * Tema raíz Rutacash: aplica la paleta a Material 3 y la expone a través de
 * `LocalRutacashColors`.
 */
@Composable
fun RutacashTheme(dark: Boolean, content: @Composable () -> Unit) {
    val colors = if (dark) RutacashColors.dark else RutacashColors.light
    // Both branches map the same tokens; the light branch differs only in a white onError, a fixed
    // outline gray and surfaceContainerHigh set to the solid surface.
    val scheme = if (dark) {
        darkColorScheme(
            primary = colors.accentStrong,
            onPrimary = colors.onAccent,
            primaryContainer = colors.accentSoft,
            onPrimaryContainer = colors.ink,
            secondary = colors.accent,
            onSecondary = colors.onAccent,
            tertiary = colors.warning,
            background = colors.background,
            onBackground = colors.ink,
            surface = colors.surfaceSolid,
            onSurface = colors.ink,
            surfaceVariant = colors.surfaceSoft,
            onSurfaceVariant = colors.inkSoft,
            error = colors.danger,
            onError = colors.background,
            outline = colors.inkSoft,
            outlineVariant = colors.border,
            surfaceContainerLowest = colors.surfaceSolid,
            surfaceContainer = colors.surfaceSolid,
            surfaceContainerHigh = colors.surfaceSoft,
            surfaceContainerHighest = colors.surfaceSoft,
            surfaceContainerLow = colors.surfaceSolid,
        )
    } else {
        lightColorScheme(
            primary = colors.accentStrong,
            onPrimary = colors.onAccent,
            primaryContainer = colors.accentSoft,
            onPrimaryContainer = colors.ink,
            secondary = colors.accent,
            onSecondary = colors.onAccent,
            tertiary = colors.warning,
            background = colors.background,
            onBackground = colors.ink,
            surface = colors.surfaceSolid,
            onSurface = colors.ink,
            surfaceVariant = colors.surfaceSoft,
            onSurfaceVariant = colors.inkSoft,
            error = colors.danger,
            onError = Color.White,
            outline = Color(0xFF9A98A0),
            outlineVariant = colors.border,
            surfaceContainerLowest = colors.surfaceSolid,
            surfaceContainer = colors.surfaceSolid,
            surfaceContainerHigh = colors.surfaceSolid,
            surfaceContainerHighest = colors.surfaceSoft,
            surfaceContainerLow = colors.surfaceSolid,
        )
    }
    val view = LocalView.current
    // Skipped in layout previews, where there is no real window to style.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar appearance is reapplied
        // whenever dark changes.
        SideEffect {
            // If the view's context is not directly an Activity, such as a wrapped context, no
            // window is found and the bars stay unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                // Iconos de la barra de estado siempre claros; la de navegación sigue al tema.
                isAppearanceLightStatusBars = false
                // With dark false this is true, which asks for dark navigation icons on a light
                // bar.
                isAppearanceLightNavigationBars = !dark
            }
        }
    }
    // Because this is a static local, providing a new palette recomposes the whole subtree below
    // it.
    CompositionLocalProvider(LocalRutacashColors provides colors) {
        MaterialTheme(colorScheme = scheme, shapes = RutacashShapes.material, typography = typography(), content = content)
    }
}

/**
 * Fondo de pantalla: base `background` con un halo radial del color `glow`
 * desde la esquina superior derecha que se desvanece hasta transparente.
 */
fun Modifier.rutacashBackground(colors: RutacashColors): Modifier = drawBehind {
    // The solid base is drawn first so the gradient's transparent end fades into it.
    drawRect(colors.background)
    // The glow is centered on the top-right corner with a radius of 1.1 times the width; on a 1000
    // px wide screen it reaches 1100 px, so it still faintly tints the top-left corner 1000 px
    // away.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(colors.glow, Color.Transparent),
            center = Offset(size.width, 0f),
            radius = size.width * 1.1f,
        ),
    )
}
