/*
 * Holds each fixed piece of text for the platform panel screen as a composable value, created once
 * when the object is initialized. Values with a LazyItemScope receiver fit lazy list item slots,
 * values with a RowScope receiver fit row-scoped content slots, and the plain ones fit slots that
 * take no receiver. None of them reads state or takes arguments, so one value can be reused
 * wherever its text is needed.
 */
package com.belrator.app.platform

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash

/** Shared composable bodies (notices, titles and button labels) used by the platform panel screen. */
object ComposableSingletonsPlatformPanelScreenKt {
	/**
	 * Takes no receiver, so it fits slots typed as a plain composable lambda, as does
	 * lambda_1182204239.
	 */
	internal val lambda_734346580: @Composable () -> Unit = {
		Text("Cargar el ejemplo")
	}

	internal val lambda_978952850: @Composable LazyItemScope.() -> Unit = {
		Notice("Cargando las empresas…")
	}

	/**
	 * Unlike the other notices, this one passes true as a second argument to Notice.
	 */
	internal val lambda_1034570537: @Composable LazyItemScope.() -> Unit = {
		Notice("No se pudo leer la lista de empresas. Revisá la conexión.", true)
	}

	internal val lambda_2038649259: @Composable LazyItemScope.() -> Unit = {
		Notice("Un momento…")
	}

	internal val lambda_2133781711: @Composable LazyItemScope.() -> Unit = {
		Notice("Todavía no hay empresas. Dá de alta la primera.")
	}

	internal val lambda_23700123: @Composable LazyItemScope.() -> Unit = {
		Notice("Cargando las cuentas…")
	}

	/**
	 * This item is a bold 18 sp heading coloured with Rutacash.colors.ink, not a Notice.
	 */
	internal val lambda_703726643: @Composable LazyItemScope.() -> Unit = {
		Text("Cuentas", color = Rutacash.colors.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
	}

	/**
	 * Shows the same text as lambda_2038649259, but as a separate value, so either one can change
	 * without touching the other.
	 */
	internal val lambda_1698866707: @Composable LazyItemScope.() -> Unit = {
		Notice("Un momento…")
	}

	internal val lambda_1182204239: @Composable () -> Unit = {
		Text("Código para entrar")
	}

	/**
	 * From here to the end, every value has a RowScope receiver, so each one can only be placed
	 * where a row-scoped composable lambda is expected.
	 */
	internal val lambda_1585839702: @Composable RowScope.() -> Unit = {
		Text("Dar de alta y generar el código del Gerente")
	}

	internal val lambda_1370363676: @Composable RowScope.() -> Unit = {
		Text("Volver a las empresas")
	}

	internal val lambda_1551328504: @Composable RowScope.() -> Unit = {
		Text("Copiar código")
	}

	internal val lambda_1223310712: @Composable RowScope.() -> Unit = {
		Text("Ya lo anoté")
	}

	internal val lambda_1075557276: @Composable RowScope.() -> Unit = {
		Text("Salir")
	}

	internal val lambda_1858759549: @Composable RowScope.() -> Unit = {
		Text("Guardar el nombre")
	}

	internal val lambda_839519546: @Composable RowScope.() -> Unit = {
		Text("Cargar coches 06 y 09 y viajes de ejemplo")
	}

	internal val lambda_795009254: @Composable RowScope.() -> Unit = {
		Text("Sacar el logo")
	}

	internal val lambda_1751373892: @Composable RowScope.() -> Unit = {
		Text("Cancelar")
	}

	internal val lambda_1516825792: @Composable RowScope.() -> Unit = {
		Text("Cargar")
	}
}
