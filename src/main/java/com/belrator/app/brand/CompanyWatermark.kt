package com.belrator.app.brand

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.belrator.app.ui.theme.Rutacash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Ancho máximo (px) al que se escala el logo para la marca de agua.
private const val WATERMARK_WIDTH_PX = 600

/**
 * Decodifica el logo de la empresa y deja el fondo claro transparente
 * ([WatermarkPixels.clearLightBackground]), para componerlo como marca de
 * agua. Devuelve null si no hay imagen decodificable o si algo falla.
 */
private fun loadWatermark(context: Context, brand: CompanyBrand): ImageBitmap? = runCatching {
    // logoBase64 wins over logoRes. Bytes that decode to no bitmap fall through to logoRes, but
    // malformed Base64 throws, so runCatching yields null and logoRes is not tried.
    val decoded = brand.logoBase64?.let { Base64.decode(it, Base64.DEFAULT) }
        ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        ?: brand.logoRes?.let { BitmapFactory.decodeResource(context.resources, it) }
        ?: return null
    // The logo is never upscaled. For example, a 1200×800 logo becomes 600×400.
    val w = minOf(WATERMARK_WIDTH_PX, decoded.width)
    // The product is computed in Long so it cannot overflow Int. The height is kept at least 1,
    // since a 3000×2 logo would otherwise give 600×2/3000 = 0.
    val h = (decoded.height.toLong() * w / decoded.width).toInt().coerceAtLeast(1)
    val scaled = Bitmap.createScaledBitmap(decoded, w, h, true)
    val pixels = IntArray(w * h)
    scaled.getPixels(pixels, 0, w, 0, 0, w, h)
    Bitmap.createBitmap(WatermarkPixels.clearLightBackground(pixels), w, h, Bitmap.Config.ARGB_8888)
        .asImageBitmap()
}.getOrNull()

/**
 * Marca de agua de empresa: el logo a tenue. Prioridad de imagen:
 * [CompanyBrand.logoBase64] → [CompanyBrand.logoRes] → sin imagen, nada.
 *
 * El fondo claro del PNG (y sus bordes de antialiasing) se convierte a
 * transparente píxel a píxel; la opacidad depende de si el tema es claro u oscuro.
 */
@Composable
fun CompanyWatermark(brand: CompanyBrand, modifier: Modifier = Modifier) {
    // Uses the application context so the background load does not hold the Activity.
    val context = LocalContext.current.applicationContext
    // Reloads only when logoBase64 or logoRes changes; other brand fields do not retrigger it.
    val watermark by produceState<ImageBitmap?>(null, brand.logoBase64, brand.logoRes) {
        // Decoding and the per-pixel loop run off the main thread.
        value = withContext(Dispatchers.Default) { loadWatermark(context, brand) }
    }
    // Draws nothing while loading or when no image could be produced.
    val image = watermark ?: return

    Image(
        bitmap = image,
        contentDescription = null,
        modifier = modifier
            .fillMaxWidth(0.94f) // ocupa todo el ancho con un margen mínimo
            // Más tenue en claro (sobre blanco) y más pronunciado en oscuro.
            .alpha(if (Rutacash.colors.isDark) 0.16f else 0.12f),
        contentScale = ContentScale.Fit,
    )
}
