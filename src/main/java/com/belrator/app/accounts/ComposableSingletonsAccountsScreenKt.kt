/*
 * Supplies fixed composable lambdas for the account-administration screen. Its title and status
 * notices are lazy-list items, its dialog titles are no-receiver slots, and RowScope labels serve
 * the buttons that create, copy, lock, unlock, deactivate and reactivate accounts. Each is a
 * @JvmField on an object, so callers share one instance per lambda instead of building a new one
 * on each composition.
 */
package com.belrator.app.accounts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAccountsScreenKt {

    /**
     * Header item for the top of the accounts list, built with AccountScreenTitle from a title and
     * a one-line subtitle.
     */
    @JvmField
    val accountsTitle: @Composable LazyItemScope.() -> Unit = {
        AccountScreenTitle(
            "Cuentas",
            "Altas, códigos y estados. No hay registro público: toda cuenta la crea alguien autorizado."
        )
    }

    /**
     * Placeholder notice shown as a list item while account data is loading.
     */
    @JvmField
    val loadingNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice("Un momento…")
    }

    @JvmField
    val noActivityNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice("Todavía no hay movimientos registrados.")
    }

    @JvmField
    val codeNotedLabel: @Composable RowScope.() -> Unit = {
        Text("Ya lo anoté")
    }

    @JvmField
    val entryCodeTitle: @Composable () -> Unit = {
        Text("Código para entrar")
    }

    @JvmField
    val copyCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Copiar código")
    }

    /**
     * deactivateConfirmLabel and deactivateLabel show the same text but are separate instances, so
     * editing one leaves the other unchanged.
     */
    @JvmField
    val deactivateConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("Dar de baja")
    }

    @JvmField
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    /**
     * Used as a dialog title slot, which takes no receiver.
     */
    @JvmField
    val deactivateDialogTitle: @Composable () -> Unit = {
        Text("Dar de baja la cuenta")
    }

    @JvmField
    val createAndGenerateLabel: @Composable RowScope.() -> Unit = {
        Text("Crear y generar código")
    }

    @JvmField
    val unlockLabel: @Composable RowScope.() -> Unit = {
        Text("Desbloquear")
    }

    @JvmField
    val reactivateLabel: @Composable RowScope.() -> Unit = {
        Text("Dar de alta de nuevo")
    }

    @JvmField
    val lockLabel: @Composable RowScope.() -> Unit = {
        Text("Bloquear")
    }

    @JvmField
    val deactivateLabel: @Composable RowScope.() -> Unit = {
        Text("Dar de baja")
    }
}
