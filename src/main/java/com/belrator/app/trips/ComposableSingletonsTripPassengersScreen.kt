/*
 * Holds fixed pieces of the trip passengers screen as composable lambda fields on one object, so
 * each lambda is built once when the object initializes and the same instance is reused. The
 * lambdas take no parameters and read no state other than passengerNavy.
 */
package com.belrator.app.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Extracted composable lambdas.
 */
internal object ComposableSingletonsTripPassengersScreenKt {
    /**
     * The LazyItemScope receiver lets this lambda fill a lazy list item slot, and it only
     * delegates to EmptyPassengersCard.
     */
    internal val lambda_1115303837: @Composable LazyItemScope.() -> Unit = @Composable {
      EmptyPassengersCard()
    }

    internal val lambda_419771942: @Composable () -> Unit = @Composable {
      Text(text = "Buscar pasajero")
    }

    internal val lambda_722575643: @Composable () -> Unit = @Composable {
      Text(text = "Apellido, DNI, teléfono o asiento")
    }

    internal val lambda_138318174: @Composable LazyItemScope.() -> Unit = @Composable {
      SeatColorLegend()
    }

    /**
     * An alpha of 0.62 on passengerNavy and 12 sp text make this note fainter and smaller than the
     * surrounding text.
     */
    internal val lambda_958716965: @Composable LazyItemScope.() -> Unit = @Composable {
      Text(
      	text = "Datos simulados",
      	color = passengerNavy.copy(alpha = 0.62f),
      	fontSize = 12.sp
      )
    }

    /**
     * The RowScope receiver matches a row content slot such as a button's. lambda_1993123118 shows
     * the same label, but the two are separate fields, so editing one leaves the other unchanged.
     */
    internal val lambda_509582181: @Composable RowScope.() -> Unit = @Composable {
      Text(text = "Compartir PDF")
    }

    internal val lambda_35058589: @Composable RowScope.() -> Unit = @Composable {
      Text(text = "Guardar PDF")
    }

    internal val lambda_1993123118: @Composable RowScope.() -> Unit = @Composable {
      Text(text = "Compartir PDF")
    }

    internal val lambda_1715614036: @Composable RowScope.() -> Unit = @Composable {
      Text(text = "Guardar PDF")
    }

    internal val lambda_1494080254: @Composable RowScope.() -> Unit = @Composable {
      Text(text = "Cancelar")
    }

    // Content of the card shown when the trip has no passengers yet
    internal val lambda_317660402: @Composable ColumnScope.() -> Unit = @Composable {
      // The 22 dp padding frames the content, 8 dp separates the icon and both texts, and
      // centering keeps the long hint line aligned under the heading.
      Column(modifier = Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
      	// A null contentDescription leaves the icon unannounced by accessibility services, and the
      	// texts carry the message.
      	Icon(imageVector = Icons.Filled.People, contentDescription = null, tint = passengerNavy)
      	Text(text = "Todavía no hay pasajeros cargados en este viaje", color = passengerNavy)
      	// An alpha of 0.65 and 13 sp text set this hint below the heading.
      	Text(
      		text = "Podés agregarlos desde el mapa de asientos cuando tengas permiso de edición.",
      		color = passengerNavy.copy(alpha = 0.65f),
      		fontSize = 13.sp
      	)
      }
    }

    internal val lambda_711790799: @Composable RowScope.() -> Unit = @Composable {
      Text(text = "Volver al viaje")
    }
}
