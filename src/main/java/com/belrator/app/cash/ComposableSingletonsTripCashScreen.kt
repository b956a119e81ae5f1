/*
 * Holds the fixed Spanish texts of the cash screen as composable lambdas stored once in an object,
 * so every use shares the same lambda instance. Values with a RowScope receiver are shaped for
 * row-style content slots such as button bodies, and the others for plain title or label slots.
 */
package com.belrator.app.cash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Textos fijos de botones y campos usados por [TripCashScreen].
 */
internal object ComposableSingletonsTripCashScreen {

    /**
     * Shows the same text as cancelRejectLabel but is a separate value.
     */
    val cancelHandoverLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    val rejectTitle: @Composable () -> Unit = {
        Text("Rechazar la entrega")
    }

    val reasonLabel: @Composable () -> Unit = {
        Text("Motivo")
    }

    val rejectLabel: @Composable RowScope.() -> Unit = {
        Text("Rechazar")
    }

    val cancelRejectLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    val noteLabel: @Composable () -> Unit = {
        Text("Nota (si querés)")
    }

    /**
     * The trailing space keeps the symbol apart from whatever text follows it.
     */
    val currencySymbol: @Composable () -> Unit = {
        Text("$ ")
    }

    val confirmReceivedLabel: @Composable RowScope.() -> Unit = {
        Text("Sí, lo recibí")
    }

    val denyReceivedLabel: @Composable RowScope.() -> Unit = {
        Text("No lo recibí")
    }

}
