/*
 * Holds the fixed pieces of the settlement screen as composable lambdas: list section labels,
 * empty-state cards, the confirmation notice, button and field captions, and the colour legend
 * body. Each is a val built once when the object is first used, so every read returns the same
 * lambda instance. The receiver type sets where each piece can go: LazyItemScope for list items,
 * RowScope for button content, ColumnScope for card content, and no receiver for plain slots such
 * as field labels.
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
import com.belrator.app.layout.SectionLabel

internal object ComposableSingletons {
    // Ítems de la lista de rendición
    internal val labelConfirm: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Para confirmar", Modifier.padding(top = 4.dp))
    }

    internal val labelDeliveries: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Entregas")
    }

    /**
     * Each boolean argument gets its own stored instance; what the flag changes is decided inside
     * EmptySettlementCard.
     */
    internal val emptyCardFalse: @Composable LazyItemScope.() -> Unit = {
        EmptySettlementCard(false)
    }

    internal val emptyCardTrue: @Composable LazyItemScope.() -> Unit = {
        EmptySettlementCard(true)
    }

    internal val personLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Por persona · tocá para ver su cuenta")
    }

    internal val colorsCard: @Composable LazyItemScope.() -> Unit = {
        ColorsCard()
    }

    internal val noticeText: @Composable LazyItemScope.() -> Unit = {
        Text(DataNotice.withNotice("Una entrega vale recién cuando la confirma quien la recibe. Lo que está a verificar no cuenta como recaudación."),
        color = SettlementNavy.copy(alpha = .62f), fontSize = 12.sp)
    }

    // Textos de los botones PDF y CSV
    internal val pdfButtonText: @Composable RowScope.() -> Unit = {
        Text("PDF")
    }

    internal val csvButtonText: @Composable RowScope.() -> Unit = {
        Text("CSV")
    }

    /**
     * These three have no receiver, so they fit slots that expect a plain composable rather than
     * row or column content.
     */
    internal val submitText: @Composable () -> Unit = {
        Text("Presentar mi rendición")
    }

    internal val cashOnHandText: @Composable () -> Unit = {
        Text("Efectivo que tengo")
    }

    internal val noteLabel: @Composable () -> Unit = {
        Text("Nota (opcional)")
    }

    internal val presentButtonText: @Composable RowScope.() -> Unit = {
        Text("Presentar")
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    internal val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Cerrar")
    }

    // Contenido de la tarjeta que explica el significado de cada color
    internal val colorsCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title and the last key share SettlementNavy, so the legend's final swatch
            // matches the ordinary text colour it describes.
            Text("Colores", color = SettlementNavy, fontWeight = FontWeight.Bold)
            // Each ColorKey pairs a settlement colour with its caption, and keys appear in the
            // order they are called here.
            ColorKey(SettlementCashColor, "Verde: efectivo cobrado")
            ColorKey(SettlementCreditedColor, "Violeta: transferencias acreditadas")
            ColorKey(SettlementRejectedColor, "Negro: transferencias rechazadas, no cuentan")
            ColorKey(SettlementExpenseColor, "Rojo: gastos, la plata que sale")
            ColorKey(SettlementPendingColor, "Ámbar: transferencias a verificar")
            ColorKey(SettlementPetrol, "Gris oscuro: entregas de plata entre personas y caja inicial")
            ColorKey(SettlementGrey, "Gris tachado: entrega rechazada, no cuenta")
            ColorKey(SettlementNavy, "Color del texto: lo que falta entregar o ya está en la empresa")
        }
    }
}
