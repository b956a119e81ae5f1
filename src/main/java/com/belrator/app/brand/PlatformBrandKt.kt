@file:JvmName("PlatformBrandKt")

package com.belrator.app.brand

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.R

// Color fijo de la parte «Ruta» del wordmark.
private val RouteText = Color(0xFF0E5E6F)

// Color fijo de la parte «cash» del wordmark.
private val CashAmber = Color(0xFFD98E14)

/**
 * Logo de Rutacash: el símbolo encima del wordmark, centrados en una columna.
 * El wordmark va en un solo `Text` con `AnnotatedString` para que ambas partes
 * compartan línea base.
 */
@Composable
fun PlatformLogo(height: Int, modifier: Modifier = Modifier) {
    // With height 100, the mark is 62.dp and the text is 17.sp. The mark is in dp and ignores the
    // user's font scale, while the text is in sp and follows it.
    val mark = height * 0.62f

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.rutacash_mark),
            contentDescription = "Logotipo de Rutacash",
            modifier = Modifier.size(mark.dp),
        )
        // El tamaño del texto es proporcional a la altura pedida.
        Text(
            text = buildAnnotatedString {
                // Both spans share one Text, so each half keeps its own fixed colour regardless of
                // theme.
                withStyle(SpanStyle(color = RouteText)) {
                    append(PlatformBrand.NAME_ROUTE)
                }
                withStyle(SpanStyle(color = CashAmber)) {
                    append(PlatformBrand.NAME_CASH)
                }
            },
            fontSize = (height * 0.17f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
