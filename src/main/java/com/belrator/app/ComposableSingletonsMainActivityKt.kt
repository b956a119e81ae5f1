/*
 * Holds composable lambdas as object fields, so each lambda value is created once and reused.
 * appContent puts SystemAppClock into LocalAppClock and then runs appRoot, which draws
 * BelraTorApp, so code in the app that reads that local gets the system clock. The other fields
 * are pieces of the UI: the simulated-data banner, a back arrow tinted with the theme's bar color,
 * and the inside of a card that says the data is simulated. That card content is a ColumnScope
 * extension, so it can only be used as the content of a column-like container.
 */
package com.belrator.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.time.LocalAppClock
import com.belrator.app.time.SystemAppClock
import com.belrator.app.ui.theme.Rutacash

internal object ComposableSingletonsMainActivityKt {
    /** Raíz de la app. */
    val appRoot: @Composable () -> Unit = {
        BelraTorApp()
    }

    /** Contenido de la actividad: la app con el reloj del sistema. */
    val appContent: @Composable () -> Unit = {
        CompositionLocalProvider(LocalAppClock provides SystemAppClock, content = appRoot)
    }

    val simulatedDataBanner: @Composable () -> Unit = {
        SimulatedDataBanner()
    }

    /** Ícono de volver para la barra superior. */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver",
            tint = Rutacash.colors.onBar,
        )
    }

    /** Contenido de la tarjeta que avisa que los datos son simulados. */
    val simulatedDataCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The null contentDescription makes the icon decorative, so accessibility services
            // skip it and the text beside it carries the meaning.
            Icon(
                Icons.Filled.VerifiedUser,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Petrol,
            )
            // This thin vertical bar separates the icon from the text. Because of spacedBy(10.dp),
            // the row gives 20 dp of icon, 10 dp of gap, the 1 dp bar and another 10 dp before the
            // text starts.
            Box(
                Modifier
                    .width(1.dp)
                    .height(18.dp)
                    .background(Navy.copy(alpha = 0.15f))
            )
            Text(
                "Datos simulados \u00b7 Sin operaciones ni dinero real",
                color = Navy.copy(alpha = 0.75f),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
