/*
 * Holds fixed Compose pieces for the receipts screen: lazy-list items, button labels that need a
 * RowScope receiver, and an empty-state card. None captures any state, so each lambda is built
 * once with the object and the same instance is reused on every recomposition. The text tints
 * differ only in the alpha applied to the shared navy color.
 */
package com.belrator.app.attachments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash

// Shared, capture-free composable lambdas used by the receipts screen.
object `ComposableSingletons$ReceiptsScreenKt` {
    /**
     * List item warning that photos are not deleted automatically and leave the phone only from
     * here, after being saved elsewhere; the alpha of 0.72 keeps it dimmer than plain text.
     */
    internal val `lambda$_14018284`: @Composable LazyItemScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                "Las fotos no se borran solas. Acá se sacan del teléfono, y sólo después de haberlas guardado en otro lado.",
                color = receiptsNavy.copy(alpha = 0.72f),
                fontSize = 13.sp
            )
        }
    }
    internal val `lambda$1240439694`: @Composable RowScope.() -> Unit = {
        Text("Entendido")
    }
    /**
     * Its ColumnScope receiver matches Card's content parameter, so lambda$1475326745 can pass
     * this value directly without wrapping it.
     */
    internal val `lambda$_567318809`: @Composable ColumnScope.() -> Unit = {
        Text(
            "Ningún viaje tiene comprobantes guardados.",
            modifier = Modifier.padding(16.dp),
            color = receiptsNavy.copy(alpha = 0.7f)
        )
    }
    /**
     * Empty-state list item shown as a full-width card; the body field is read when the card
     * composes, not when this property is initialized.
     */
    internal val `lambda$1475326745`: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
            content = `lambda$_567318809`
        )
    }
    internal val `lambda$_1125734211`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Se guarda un solo archivo comprimido con las fotos y un índice que dice de qué movimiento es cada una. El cobro o el gasto quedan igual, con la constancia de que su comprobante se archivó afuera.",
            color = receiptsNavy.copy(alpha = 0.62f),
            fontSize = 12.sp
        )
    }
    /**
     * Label for the action that stores the photos outside the phone and frees space.
     */
    internal val `lambda$1180911562`: @Composable RowScope.() -> Unit = {
        Text("Guardar afuera y liberar espacio")
    }
    internal val `lambda$799376413`: @Composable RowScope.() -> Unit = {
        Text("Volver")
    }
}
