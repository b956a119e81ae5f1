/*
 * Holds the transfer inbox screen's fixed pieces of composable UI as properties of one object, so
 * each block is created once when the object initializes. The receiver type of each block decides
 * where it fits. LazyItemScope blocks go in lazy list items, RowScope blocks in Row-based content
 * such as button bodies, the ColumnScope block in a column container, and the unscoped block in
 * any () -> Unit slot. Colors come from InboxNavy, dimmed with alpha, and from the Rutacash theme.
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
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

internal object TransferInboxScreenSingletons {
    /**
     * Bold "Bultos" section header for a list item, with 6dp of top padding to separate it from
     * the item above; the next property renders identical content.
     */
    internal var `lambda$13772616`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Bultos",
            modifier = Modifier.padding(top = 6.dp),
            color = InboxNavy,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    internal var `lambda$-99837879`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Bultos",
            modifier = Modifier.padding(top = 6.dp),
            color = InboxNavy,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    internal var `lambda$-213448374`: @Composable LazyItemScope.() -> Unit = {
        EmptyTransferCard()
    }

    /**
     * Empty-state line for the list; 0.7 alpha dims InboxNavy below the header's full strength.
     */
    internal var `lambda$-327058869`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Todavía no se revisó ninguna.",
            color = InboxNavy.copy(alpha = 0.7f),
            fontSize = 14.sp,
        )
    }

    /**
     * The sentence passes through DataNotice.withNotice before display; 12sp and 0.62 alpha make
     * it the smallest, faintest text here.
     */
    internal var `lambda$-1779281234`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = DataNotice.withNotice("Una transferencia rechazada no acredita ni libera automáticamente la butaca."),
            color = InboxNavy.copy(alpha = 0.62f),
            fontSize = 12.sp,
        )
    }

    /**
     * Has no scope receiver, so it fits any slot typed as a plain composable lambda.
     */
    internal var `lambda$-1757079241`: @Composable () -> Unit = {
        Text("Motivo obligatorio")
    }

    /**
     * Button-style labels; the RowScope receiver lets them sit inside Row-based content.
     */
    internal var `lambda$812980851`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    internal var `lambda$1643586228`: @Composable RowScope.() -> Unit = {
        Text("Llegó, verificar")
    }

    internal var `lambda$26935862`: @Composable RowScope.() -> Unit = {
        Text("No llegó")
    }

    /**
     * Centered "all verified" card body with 22dp padding and 8dp gaps; the title uses the theme's
     * paid color and display font.
     */
    internal var `lambda$-328996382`: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Todo verificado",
                color = Rutacash.colors.paid,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
            Text(
                text = "No queda ninguna transferencia por mirar. Las que se informen en los viajes van a aparecer acá.",
                color = InboxNavy.copy(alpha = 0.68f),
                fontSize = 13.sp,
            )
        }
    }

    /**
     * Back-button label, also RowScope so it fits Row-based button content.
     */
    internal var `lambda$-1454193872`: @Composable RowScope.() -> Unit = {
        Text("Volver")
    }
}
