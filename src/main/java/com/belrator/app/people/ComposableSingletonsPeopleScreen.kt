/*
 * Holds the people screen's fixed text pieces as composable lambdas, each built once in a shared
 * object so callers reuse the same instance on every recomposition. RowScope lambdas fit button
 * content slots, the lambdas without a receiver fit label, title and placeholder slots, and one
 * LazyItemScope lambda is emitted as a list item.
 */
package com.belrator.app.people

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.belrator.app.ui.theme.Rutacash

// Shared composable text content (labels, button captions) used by the people screen.
internal object ComposableSingletonsPeopleScreen {
  internal val lambda_1: @Composable RowScope.() -> Unit = { Text("Entendido") }

  internal val lambda_2: @Composable () -> Unit = { Text("Buscar por apellido, nombre o documento") }

  /**
   * Helper note shown as a list item, dimmed to 62% alpha of peopleNavy at 12sp; it states that
   * records are added automatically only for passengers loaded with a document.
   */
  internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
    Text("Las fichas se dan de alta solas al cargar un pasajero con documento. Una butaca cargada sin documento no entra al padrón.",
        color = peopleNavy.copy(alpha = 0.62f), fontSize = 12.sp) }

  internal val lambda_4: @Composable () -> Unit = { Text("Borrar del padrón") }

  /**
   * Uses the theme's danger color to mark the destructive confirm button.
   */
  internal val lambda_5: @Composable RowScope.() -> Unit = { Text("Borrar", color = Rutacash.colors.danger) }

  internal val lambda_6: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val lambda_7: @Composable () -> Unit = { Text("Corregir datos") }

  internal val lambda_8: @Composable () -> Unit = { Text("Numero de documento") }

  internal val lambda_9: @Composable () -> Unit = { Text("Apellido") }

  internal val lambda_10: @Composable () -> Unit = { Text("Nombre") }

  internal val lambda_11: @Composable () -> Unit = { Text("Sube en") }

  internal val lambda_12: @Composable RowScope.() -> Unit = { Text("Guardar") }

  /**
   * Same caption as lambda_6, but a separate instance.
   */
  internal val lambda_13: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val lambda_14: @Composable RowScope.() -> Unit = { Text("Cerrar") }

  internal val lambda_15: @Composable RowScope.() -> Unit = { Text("Corregir datos", color = Color.White, fontSize = 13.sp) }

  /**
   * Uses a fixed ARGB color rather than a theme color, matching the 13sp size of lambda_15.
   */
  internal val lambda_16: @Composable RowScope.() -> Unit = { Text("Sacar del padrón", color = Color(0xFFFFB4AB), fontSize = 13.sp) }

  internal val lambda_17: @Composable RowScope.() -> Unit = { Text("Volver") }
}
