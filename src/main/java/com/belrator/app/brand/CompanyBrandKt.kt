/*
 * Shares the signed-in company's brand through a static composition local and draws that brand's
 * logo. CompanyLogo first tries the Base64 image, then the drawable resource, and otherwise shows
 * the brand name as centered bold text.
 */
@file:JvmName("CompanyBrandKt")

package com.belrator.app.brand

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.belrator.app.ui.theme.Rutacash

/**
 * Provee la marca del cliente en sesión a toda la app. El valor por defecto es
 * [CompanyBrands.JC_TURISMO].
 */
val LocalCompanyBrand = staticCompositionLocalOf { CompanyBrands.JC_TURISMO }

/**
 * Logo de la empresa. Prefiere la imagen en Base64, luego el drawable; sin ninguno
 * muestra el nombre como texto.
 */
@Composable
fun CompanyLogo(brand: CompanyBrand, modifier: Modifier = Modifier) {
    // Keyed on the Base64 string, so decoding runs again only when that string changes; a null
    // string skips decoding and gives null.
    val decodedLogo = remember(brand.logoBase64) { brand.logoBase64?.let(::decodeLogo) }
    if (decodedLogo != null) {
        Image(decodedLogo, "Logotipo de ${brand.name}", modifier, contentScale = ContentScale.Fit)
    } else if (brand.logoRes != null) {
        Image(painterResource(brand.logoRes), "Logotipo de ${brand.name}", modifier, contentScale = ContentScale.Fit)
    } else {
        // The fallback reuses the caller's modifier, so the name fills the same space an image
        // would.
        Box(modifier, contentAlignment = Alignment.Center) {
            Text(
                brand.name,
                color = Rutacash.colors.ink,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Malformed Base64 throws and bytes BitmapFactory cannot read return null; both end as null,
 * sending CompanyLogo to the drawable or the name.
 */
private fun decodeLogo(base64: String): ImageBitmap? = runCatching {
    val bytes = Base64.decode(base64, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}.getOrNull()
