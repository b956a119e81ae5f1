/*
 * Holds the payments screen's fixed composable content as vals of a Kotlin object, so each label,
 * empty-state card and notice is built as a single lambda instance that every call site shares
 * instead of a new lambda per composition. Receiver types match the slot each lambda is made for:
 * RowScope for button content, ColumnScope for card content, LazyItemScope for list items, and no
 * receiver for plain text slots.
 */
package com.belrator.app.payments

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

internal object TripPaymentsScreenSingletons {
    /**
     * The inner Column centres both lines with 8dp spacing inside 22dp padding; the hint line is
     * dimmed to alpha .68 under the semibold title.
     */
    val emptyPassengersCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Todavía no hay pasajeros para cobrar",
                fontWeight = FontWeight.SemiBold,
                color = PaymentsNavy,
            )
            Text(
                "Cargá o reservá pasajeros desde el mapa de asientos.",
                color = PaymentsNavy.copy(alpha = .68f),
                fontSize = 13.sp,
            )
        }
    }

    val backToTripButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Volver al viaje")
    }

    val backOutlinedButtonLabel: @Composable RowScope.() -> Unit = { Text("Volver") }

    /**
     * LazyItemScope receiver lets this be passed straight to a lazy list item block.
     */
    val emptyPaymentsCardItem: @Composable LazyItemScope.() -> Unit = {
        EmptyPaymentsCard()
    }

    /**
     * The sentence is run through DataNotice.withNotice and its result is shown, at alpha .62 and
     * 12sp, fainter than the empty-card hint.
     */
    val noticeItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            DataNotice.withNotice("El efectivo cuenta en el acto; las transferencias, cuando se verifican."),
            color = PaymentsNavy.copy(alpha = .62f),
            fontSize = 12.sp,
        )
    }

    val cancelSaleOutlinedButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar la venta")
    }

    val reasonText: @Composable () -> Unit = { Text("Motivo") }

    /**
     * Same text as the cancel-sale button labels but with no receiver, so it fits slots that take
     * no RowScope.
     */
    val cancelSaleText: @Composable () -> Unit = { Text("Cancelar la venta") }

    val cancelOutlinedButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    val voidChargeText: @Composable () -> Unit = { Text("Anular cobro") }

    val confirmCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Confirmar anulación")
    }

    val cancelSaleButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar la venta")
    }

    /**
     * Separate from reasonText, which shows only "Motivo".
     */
    val reasonRequiredText: @Composable () -> Unit = { Text("Motivo obligatorio") }
}
