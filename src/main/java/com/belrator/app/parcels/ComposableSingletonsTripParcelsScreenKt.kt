/*
 * Holds fixed pieces of Compose UI as composable lambda values: button labels, field labels and
 * hints, and short notices. Each value is built once when the object is first used, and the same
 * instance is handed out on every recomposition. None of them reads parameters or outside state.
 * Their only dependencies are parcelNavy, EmptyParcelsCard and DataNotice.withNotice. The receiver
 * type decides where each can go: RowScope values fit row-scoped slots, LazyItemScope values are
 * lazy list items, the ColumnScope value fills a column-scoped container, and plain values suit
 * slots without a receiver.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.brand.DataNotice

// Shared, capture-free composable lambdas used by the trip parcels screen.
object ComposableSingletonsTripParcelsScreenKt {
  internal val lambda1352689665: @Composable RowScope.() -> Unit = {
    Text(text = "Entendido")
  }

  /**
   * copy(alpha = 0.7F) keeps parcelNavy's hue at 70% opacity, so this note reads as secondary to
   * full-colour text.
   */
  internal val lambda303548214: @Composable LazyItemScope.() -> Unit = {
    Text(text =
        "El viaje ya está rendido o archivado: sus bultos se consultan y no se tocan.",
        color = parcelNavy.copy(alpha = 0.7F), fontSize = 13.sp)
  }

  /**
   * The empty state is delegated entirely to EmptyParcelsCard, so any change to its look belongs
   * there.
   */
  internal val lambdaNeg869423666: @Composable LazyItemScope.() -> Unit = {
    EmptyParcelsCard()
  }

  /**
   * The shown string is whatever DataNotice.withNotice returns for the literal, not necessarily
   * the literal itself.
   */
  internal val lambda539926387: @Composable LazyItemScope.() -> Unit = {
    Text(text =
        DataNotice
            .withNotice("Lo cobrado en efectivo por bultos entra en lo que hay que entregar, igual que un cobro de pasaje."),
        color = parcelNavy.copy(alpha = 0.62F), fontSize = 12.sp)
  }

  internal val lambdaNeg2017514246: @Composable RowScope.() -> Unit = {
    Text(text = "Verificar")
  }

  internal val lambdaNeg345596292: @Composable RowScope.() -> Unit = {
    Text(text = "Rechazar")
  }

  internal val lambda826966427: @Composable RowScope.() -> Unit = {
    Text(text = "Anular")
  }

  internal val lambda712192683: @Composable () -> Unit = {
    Text(text = "Cobrar contra entrega")
  }

  internal val lambda1052706300: @Composable () -> Unit = {
    Text(text = "Importe que cobrás")
  }

  internal val lambdaNeg1289883753: @Composable RowScope.() -> Unit = {
    Text(text = "Cobrar")
  }

  /**
   * Three separate "Cancelar" values exist (here and two further down), so relabelling one leaves
   * the others unchanged.
   */
  internal val lambda317815195: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar")
  }

  internal val lambda779529187: @Composable () -> Unit = {
    Text(text = "Buscar por apellido, DNI o asiento")
  }

  internal val lambdaNeg1653989012: @Composable () -> Unit = {
    Text(text = "Quién la manda")
  }

  internal val lambdaNeg58924701: @Composable () -> Unit = {
    Text(text = "Quién la retira")
  }

  internal val lambdaNeg1373684792: @Composable () -> Unit = {
    Text(text = "¿Qué es? (si querés)")
  }

  internal val lambda880607399: @Composable () -> Unit = {
    Text(text = "Ej.: cajas con mercadería, bicicleta")
  }

  /**
   * The label is the Unicode minus sign, not a hyphen. Together with the "+" below it uses 20.sp
   * so the pair reads larger than the default text.
   */
  internal val lambdaNeg1986839301: @Composable RowScope.() -> Unit = {
    Text(text = "−", fontSize = 20.sp)
  }

  internal val lambdaNeg1592589326: @Composable RowScope.() -> Unit = {
    Text(text = "+", fontSize = 20.sp)
  }

  /**
   * The backslash keeps Kotlin from treating $ as a string template, and the trailing space
   * separates the sign from the amount.
   */
  internal val lambdaNeg1037384306: @Composable () -> Unit = {
    Text(text = "\$ ")
  }

  internal val lambda141342746: @Composable () -> Unit = {
    Text(text = "¿Cuánto paga ahora?")
  }

  internal val lambda1910547497: @Composable () -> Unit = {
    Text(text = "\$ ")
  }

  internal val lambda411884286: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar")
  }

  internal val lambdaNeg1759298137: @Composable RowScope.() -> Unit = {
    Text(text = "Confirmar anulación")
  }

  internal val lambda139957163: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar")
  }

  internal val lambdaNeg339772229: @Composable () -> Unit = {
    Text(text = "Anular bulto")
  }

  internal val lambdaNeg398134516: @Composable () -> Unit = {
    Text(text = "Motivo")
  }

  /**
   * The inner Column adds 16.dp padding and 4.dp gaps and aligns its texts to the start edge.
   */
  internal val lambdaNeg644713044: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(all = 16.dp), verticalArrangement =
        Arrangement.spacedBy(space = 4.dp), horizontalAlignment = Alignment.Start) {
      // The title uses full-opacity parcelNavy and SemiBold, while the line below uses alpha 0.7
      // at 13.sp, setting up the heading and body contrast.
      Text(text = "Todavía no hay bultos", color = parcelNavy,
          fontWeight = FontWeight.SemiBold)
      Text(text =
          "Equipaje de más y encomiendas se despachan acá, con su cobro aparte del pasaje.",
          color = parcelNavy.copy(alpha = 0.7F), fontSize = 13.sp)
    }
  }

  internal val lambdaNeg1028191504: @Composable RowScope.() -> Unit = {
    Text(text = "Volver al viaje")
  }
}
