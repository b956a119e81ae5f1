/*
 * Holds the fixed composable content that the trips screen passes into its slots. This includes
 * button labels, text field labels, headers for the archived trips and permission sections, and
 * the calendar legend. Each value's receiver type matches the slot it fills. RowScope is used for
 * button-style content, LazyItemScope for lazy list items, FlowRowScope for the legend, and a
 * plain lambda for slots without a scope. Because they are held as object properties, the same
 * lambda instance is reused across recompositions instead of being rebuilt.
 */
package com.belrator.app.trips

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrator.app.fleet.LocalFleet
import com.belrator.app.ui.theme.RutacashFonts

// Composable lambdas for TripsScreen that capture nothing, kept as shared instances.
internal object ComposableSingletonsTripsScreenKt {
    /**
     * Identical to lambda-2, but the two remain separate instances, so each call site keeps its
     * own value.
     */
    internal val `lambda-1`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Entendido")
    }
    internal val `lambda-2`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Entendido")
    }
    /**
     * Header for the archived trips list. lambda-4 places its explanation under it in the same
     * navy colour at 0.72 alpha.
     */
    internal val `lambda-3`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Viajes archivados",
            color = tripNavy,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda-4`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Salieron de la operación diaria y no se pueden modificar. Su historia queda entera: pasajeros, cobros y transferencias.",
            color = tripNavy.copy(alpha = 0.72f),
            fontSize = 13.sp,
        )
    }
    /**
     * Delegates to CalendarLegend, so the legend's content is decided there and not in this item.
     */
    internal val `lambda-5`: @Composable (LazyItemScope.() -> Unit) = {
        CalendarLegend()
    }
    /**
     * Single glyph label that pairs with lambda-7's opposite arrow.
     */
    internal val `lambda-6`: @Composable (RowScope.() -> Unit) = {
        Text(text = "‹")
    }
    internal val `lambda-7`: @Composable (RowScope.() -> Unit) = {
        Text(text = "›")
    }
    /**
     * Reads LocalFleet.current during composition, so the legend follows whichever fleet is
     * provided above the call site and recomposes when that value changes. Each pair from
     * TripCalendarStyle.legend becomes one item. For example, a pair whose number is 7 renders
     * "Interno 7" with the colour converted by colorOf(). An empty legend renders nothing.
     */
    internal val `lambda-8`: @Composable (FlowRowScope.() -> Unit) = {
        for ((numero, color) in TripCalendarStyle.legend(LocalFleet.current)) {
            LegendItem("Interno $numero", color.colorOf())
        }
    }
    /**
     * Emits a title in the display font at 27 sp, followed by a 13 sp subtitle at 0.7 alpha,
     * inside one lazy item.
     */
    internal val `lambda-9`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Administrar permisos",
            color = tripNavy,
            fontSize = 27.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        Text(
            text = "Solo las cuentas autorizadas verán y operarán este viaje.",
            color = tripNavy.copy(alpha = 0.7f),
            fontSize = 13.sp,
        )
    }
    internal val `lambda-10`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Cuenta operativa",
            color = tripNavy,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Uses bold orange to mark the empty state as a notice instead of ordinary body text.
     */
    internal val `lambda-11`: @Composable (LazyItemScope.() -> Unit) = {
        Text(text = "No hay cuentas operativas activas para autorizar.", color = tripOrange, fontWeight = FontWeight.Bold)
    }
    /**
     * Uses the same bold orange style as lambda-11, here for a notice about an authorization
     * decided by the manager.
     */
    internal val `lambda-12`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Esta autorización la decidió el Gerente. Un administrador no puede modificarla ni revocarla.",
            color = tripOrange,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda-13`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Activo")
    }
    internal val `lambda-14`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Quitar acceso")
    }
    /**
     * Same text as lambda-14 and lambda-16, but without a receiver, for a slot that takes a plain
     * composable.
     */
    internal val `lambda-15`: @Composable (() -> Unit) = {
        Text(text = "Quitar acceso")
    }
    internal val `lambda-16`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Quitar acceso")
    }
    internal val `lambda-17`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancelar")
    }
    internal val `lambda-18`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancelar")
    }
    internal val `lambda-19`: @Composable (() -> Unit) = {
        Text(text = "Marcar en viaje")
    }
    internal val `lambda-20`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Confirmar")
    }
    internal val `lambda-21`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancelar")
    }
    /**
     * The label states the expected date pattern. Nothing here parses or checks the input.
     */
    internal val `lambda-22`: @Composable (() -> Unit) = {
        Text(text = "Fecha de salida (DD/MM/AAAA)")
    }
    /**
     * Like lambda-22, this only shows the expected time pattern to the user.
     */
    internal val `lambda-23`: @Composable (() -> Unit) = {
        Text(text = "Hora de salida (HH:MM)")
    }
    internal val `lambda-24`: @Composable (() -> Unit) = {
        Text(text = "Origen")
    }
    internal val `lambda-25`: @Composable (() -> Unit) = {
        Text(text = "Destino")
    }
    internal val `lambda-26`: @Composable (() -> Unit) = {
        Text(text = "Coordinadora")
    }
    internal val `lambda-27`: @Composable (() -> Unit) = {
        Text(text = "Contratante")
    }
    /**
     * Label only; lambda-29 labels the advance field that follows it.
     */
    internal val `lambda-28`: @Composable (() -> Unit) = {
        Text(text = "Importe total del contrato")
    }
    internal val `lambda-29`: @Composable (() -> Unit) = {
        Text(text = "Adelanto del contratante")
    }
    internal val `lambda-30`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Guardar viaje")
    }
    internal val `lambda-31`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancelar")
    }
    internal val `lambda-32`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Pasajeros")
    }
    internal val `lambda-33`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cuenta corriente")
    }
    internal val `lambda-34`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Devolver a la lista")
    }
    internal val `lambda-35`: @Composable (() -> Unit) = {
        Text(text = "Motivo")
    }
    /**
     * Action label; lambda-35 labels the reason field used alongside it.
     */
    internal val `lambda-36`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Reabrir")
    }
    internal val `lambda-37`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancelar")
    }
}
