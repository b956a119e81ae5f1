/*
 * Holds fixed Compose text and layout pieces for the trip expenses screen as stored lambda values.
 * Each value is typed by the receiver scope it needs: RowScope values match the content slot of
 * Material3 buttons, LazyItemScope values are lazy list items, and plain ones are label or
 * placeholder slots. None keep state, so they can be used in any order.
 */
package com.belrator.app.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.brand.DataNotice
import com.belrator.app.ui.theme.RutacashFonts

// Shared composable lambdas used by the trip expenses screen.
internal object `ComposableSingletons$TripExpensesScreenKt` {
    val `lambda$153039510`: @Composable() (RowScope.() -> Unit) = {
        Text("Entendido")
    }

    /**
     * Read-only notice for a trip that is settled or archived; alpha 0.7 dims expenseNavy into
     * secondary text.
     */
    val `lambda$205704052`: @Composable() (LazyItemScope.() -> Unit) = {
        Text(
            "El viaje ya est\u00e1 rendido o archivado: los gastos se consultan y no se tocan.",
            color = expenseNavy.copy(alpha = 0.7f),
            fontSize = 13.sp
        )
    }

    /**
     * Wraps EmptyExpensesCard so the empty state can be placed as a lazy list item.
     */
    val `lambda$1462221926`: @Composable() (LazyItemScope.() -> Unit) = {
        EmptyExpensesCard()
    }

    /**
     * States that an expense is voided by a reversing entry rather than deleted. The sentence goes
     * through DataNotice.withNotice before display, and alpha 0.62 with 12 sp makes it fainter and
     * smaller than the 0.7, 13 sp notice above.
     */
    val `lambda$939085473`: @Composable() (LazyItemScope.() -> Unit) = {
        Text(
            DataNotice.withNotice(
                "Un gasto no se borra: se anula con un contrasiento, con motivo y autor, y los dos quedan en el libro."
            ),
            color = expenseNavy.copy(alpha = 0.62f),
            fontSize = 12.sp
        )
    }

    val `lambda$950483352`: @Composable() (() -> Unit) = {
        Text("\u00bfEn qu\u00e9 se gast\u00f3?")
    }

    val `lambda$-1633833097`: @Composable() (() -> Unit) = {
        Text("Ej.: adelanto al chofer, sueldo de la vendedora")
    }

    /**
     * Amount hint: a large zero in the display font at 24 sp.
     */
    val `lambda$1661202268`: @Composable() (() -> Unit) = {
        Text("0", fontSize = 24.sp, fontFamily = RutacashFonts.Display)
    }

    val `lambda$-699340913`: @Composable() (() -> Unit) = {
        Text("Detalle (si quer\u00e9s)")
    }

    val `lambda$1442412404`: @Composable() (() -> Unit) = {
        Text("\u00bfD\u00f3nde? (si quer\u00e9s)")
    }

    val `lambda$-598262701`: @Composable() (() -> Unit) = {
        Text("Ej.: YPF de Humahuaca")
    }

    val `lambda$1264922800`: @Composable() (RowScope.() -> Unit) = {
        Text("Cancelar")
    }

    /**
     * Confirm label for voiding an expense.
     */
    val `lambda$-1726263139`: @Composable() (RowScope.() -> Unit) = {
        Text("Confirmar anulaci\u00f3n")
    }

    val `lambda$208471201`: @Composable() (RowScope.() -> Unit) = {
        Text("Cancelar")
    }

    val `lambda$-1197873743`: @Composable() (() -> Unit) = {
        Text("Anular gasto")
    }

    val `lambda$1844038530`: @Composable() (() -> Unit) = {
        Text("Motivo")
    }

    /**
     * Empty-state body with 16 dp padding and 4 dp between heading and hint; the ColumnScope
     * receiver places it inside a column-shaped container.
     */
    val `lambda$-1773192933`: @Composable() (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text("Todav\u00eda no hay gastos", color = expenseNavy, fontWeight = FontWeight.SemiBold)
            Text(
                "Peajes, combustible, comida: lo que se paga en el camino se anota ac\u00e1.",
                color = expenseNavy.copy(alpha = 0.7f),
                fontSize = 13.sp
            )
        }
    }

    /**
     * Button label for going back to the trip.
     */
    val `lambda$550240655`: @Composable() (RowScope.() -> Unit) = {
        Text("Volver al viaje")
    }
}
