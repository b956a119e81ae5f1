/*
 * Holds fixed composable content for the seat map screen: button labels, dialog titles, a close
 * icon, a notice row and a spacer. Each value is an internal val created once, when the object is
 * first used. None of them takes input or reads state beyond theme and color constants, so any
 * caller can pass one as a content slot and the same instance is reused. The receiver type of each
 * lambda decides which slot it fits: RowScope, ColumnScope, LazyItemScope, or none.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared, state-free composable contents used by the seat map screen. */
internal object ComposableSingletonsSeatMapsScreenKt {
    /**
     * Adds empty height of SelectionRoomBelow as a lazy list item. It draws nothing and only
     * reserves space.
     */
    internal val `lambda$_102993667`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(SelectionRoomBelow))
    }
    /**
     * The same "Cancelar" label appears as separate values here and in several later vals. Editing
     * one of them leaves the others unchanged.
     */
    internal val `lambda$_908982994`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    internal val `lambda$162074415`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    internal val `lambda$652291248`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    /**
     * The contentDescription lets accessibility services announce this close icon. Its tint uses
     * the same MapNavy as the notice row below.
     */
    internal val `lambda$1083946310`: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Cerrar", tint = MapNavy)
    }
    internal val `lambda$55760105`: @Composable RowScope.() -> Unit = {
        Text("Agregar")
    }
    internal val `lambda$1280442725`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    internal val `lambda$_1237138859`: @Composable () -> Unit = {
        Text("Menor sin asiento")
    }
    internal val `lambda$632955818`: @Composable RowScope.() -> Unit = {
        Text("Quitar")
    }
    internal val `lambda$1857638438`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    internal val `lambda$_659943146`: @Composable () -> Unit = {
        Text("Quitar menor sin asiento")
    }
    internal val `lambda$1463577772`: @Composable RowScope.() -> Unit = {
        Text("Volver a viajes")
    }
    internal val `lambda$1533182817`: @Composable () -> Unit = {
        Text("Motivo de la acción (si hay historial, obligatorio)")
    }
    internal val `lambda$_858812036`: @Composable RowScope.() -> Unit = {
        Text("Liberar butaca")
    }
    internal val `lambda$_1411518080`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    /**
     * The Row fills the available width and keeps a 10dp gap between the icon and the text. The
     * icon has a null contentDescription, so accessibility services skip it and read only the
     * text.
     */
    internal val `lambda$_1726122037`: @Composable ColumnScope.() -> Unit = {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Info, contentDescription = null, tint = MapNavy)
            Text("Datos simulados  ·  Sin operaciones ni dinero real", color = MapNavy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
    internal val `lambda$_747460930`: @Composable RowScope.() -> Unit = {
        Text("Traer datos")
    }
    /**
     * The icon and the text are given the same Color value so they match. The leading space in "
     * WhatsApp" is the only gap between them, because this content sets no spacing of its own.
     */
    internal val `lambda$_328909535`: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(4280264789))
        Text(" WhatsApp", color = Color(4280264789), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
    internal val `lambda$_1099506550`: @Composable RowScope.() -> Unit = {
        Text("Quitar", fontSize = 12.sp)
    }
    internal val `lambda$_1165621696`: @Composable RowScope.() -> Unit = {
        Text("Llegó, verificar", fontSize = 13.sp)
    }
    /**
     * The error color is read from MaterialTheme when this composes, so it follows whichever theme
     * encloses the caller.
     */
    internal val `lambda$_1878068798`: @Composable RowScope.() -> Unit = {
        Text("No llegó", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
    }
    internal val `lambda$_2025039198`: @Composable RowScope.() -> Unit = {
        Text("Agregar menor sin asiento", fontSize = 13.sp)
    }
    internal val `lambda$448145122`: @Composable RowScope.() -> Unit = {
        Text("Compartir boleto", fontSize = 12.sp)
    }
    internal val `lambda$353465881`: @Composable RowScope.() -> Unit = {
        Text("Cambiar de asiento", fontSize = 12.sp)
    }
    internal val `lambda$1797571363`: @Composable RowScope.() -> Unit = {
        Text("Editar reserva")
    }
    internal val `lambda$1702892122`: @Composable RowScope.() -> Unit = {
        Text("Liberar reserva")
    }
    internal val `lambda$_1147969692`: @Composable RowScope.() -> Unit = {
        Text("Editar")
    }
    internal val `lambda$_1242648933`: @Composable RowScope.() -> Unit = {
        Text("Quitar pasajero")
    }
    internal val `lambda$520680702`: @Composable RowScope.() -> Unit = {
        Text("Vender varios asientos a la misma persona", fontSize = 14.sp)
    }
    /**
     * This is the only label here styled with ReservedGold and bold 16sp text.
     */
    internal val `lambda$2078566618`: @Composable RowScope.() -> Unit = {
        Text("Reservar", color = ReservedGold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
    internal val `lambda$313939674`: @Composable RowScope.() -> Unit = {
        Text("Editar reserva")
    }
    internal val `lambda$_1076727343`: @Composable RowScope.() -> Unit = {
        Text("Liberar reserva")
    }
    /**
     * This shows the literal "0" and ignores all state, so any live count must come from other
     * content.
     */
    internal val `lambda$_979870604`: @Composable () -> Unit = {
        Text("0", fontSize = 13.sp)
    }
}
