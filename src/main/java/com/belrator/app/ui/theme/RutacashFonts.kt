package com.belrator.app.ui.theme

import android.content.Context
import android.content.res.AssetManager
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

/**
 * Familia tipográfica única: Inter Variable, empaquetada como asset variable.
 * Una sola TTF cubre los pesos 400/500/600/700.
 *
 * Display, títulos y cuerpo usan la misma familia.
 */
object RutacashFonts {

    private var assets: AssetManager? = null

    /** Llamar una vez antes de componer la UI. */
    fun init(context: Context) {
        // Later calls are ignored; the application context avoids holding on to an Activity.
        if (assets == null) assets = context.applicationContext.assets
    }

    /**
     * All weights share one file; the variation setting selects the rendered weight, while
     * FontWeight lets Compose match the entry.
     */
    private fun inter(weight: Int): Font =
        Font(
            path = "fonts/inter.ttf",
            assetManager = assets ?: error("RutacashFonts.init no se llamó"),
            weight = FontWeight(weight),
            variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
        )

    /** Texto UI y números: Inter. */
    val text: FontFamily by lazy {
        // Built on first access, so init must run before; if it throws, the next access retries.
        FontFamily(inter(400), inter(500), inter(600), inter(700))
    }

    /** Titulares: la misma Inter que el texto. */
    val display: FontFamily get() = text
}
