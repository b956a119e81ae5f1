/*
 * Provides fixed composable lambdas for the entry flow: password sign-in, redeeming an entry code,
 * and choosing how to sign in afterward. Lazy-list items supply spinners, a divider, hints and
 * rule notices. RowScope lambdas supply button labels, and a no-receiver lambda fills a slot with
 * nothing. Each is a @JvmField on an object, so exactly one shared instance exists per lambda.
 */
package com.belrator.app.accounts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash

object ComposableSingletonsEntryScreensKt {

    /**
     * Fills the row's width and centers the spinner inside it, so the indicator sits horizontally
     * centered in the list while content loads.
     */
    @JvmField
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }

    // Slot that intentionally renders nothing.
    @JvmField
    val emptyContent: @Composable () -> Unit = {}

    /**
     * Draws the divider that separates the password form, via OrDivider, from whatever sign-in
     * option sits above it in the list.
     */
    @JvmField
    val passwordDivider: @Composable LazyItemScope.() -> Unit = {
        OrDivider("o con usuario y contraseña")
    }

    /**
     * Unlike the other labels here, this one sets its own text size and weight, 16 sp semi-bold.
     */
    @JvmField
    val signInLabel: @Composable RowScope.() -> Unit = {
        Text("Entrar", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }

    /**
     * The text fills the row's width so that TextAlign.Center centers the hint across the whole
     * list and not just within the text's own measured width.
     */
    @JvmField
    val forgotPasswordHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "¿Te olvidaste la contraseña? Pedile un código nuevo a quien maneja las cuentas de tu empresa.",
            modifier = Modifier.fillMaxWidth(),
            color = Rutacash.colors.inkSoft,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }

    @JvmField
    val haveCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Me dieron un código")
    }

    /**
     * The subtitle says the code is 8 letters and digits, valid for 24 hours and usable once.
     * These figures are only display text here, so if the code rules change, this string must be
     * edited to match.
     */
    @JvmField
    val codeEntryTitle: @Composable LazyItemScope.() -> Unit = {
        AccountScreenTitle(
            "Me dieron un código",
            "Son 8 letras y números. Te lo dio tu empresa por WhatsApp o en persona. Vale 24 horas y se usa una sola vez."
        )
    }

    @JvmField
    val signInMethodQuestion: @Composable LazyItemScope.() -> Unit = {
        Text(
            "¿Cómo vas a entrar de ahora en adelante?",
            color = Rutacash.colors.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * States the username rules, 3 to 24 characters from lowercase letters, digits, dot, hyphen or
     * underscore, as text only; nothing in this lambda checks input against them.
     */
    @JvmField
    val usernameRulesNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice(
            "Elegí un usuario (3 a 24 caracteres: minúsculas, números, punto, guion o guion bajo). Tiene que estar libre en toda la plataforma."
        )
    }

    /**
     * Identical to passwordRulesNotice in the account-access singletons, so both must be changed
     * together to keep the stated rule consistent.
     */
    @JvmField
    val passwordRulesNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice("La contraseña debe tener al menos 8 caracteres, una letra y un número.")
    }

    @JvmField
    val googleOnlyNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice("Vas a entrar siempre con tu cuenta de Google. La contraseña es la de Google: la app no la ve.")
    }

    @JvmField
    val changeCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Cambiar el código")
    }

    /**
     * Draws the same full-width centered spinner as loadingItem but is a separate instance, so a
     * change to one is not reflected in the other.
     */
    @JvmField
    val loadingItemSecondary: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }

    @JvmField
    val askAdminNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice("Preguntale a quien maneja las cuentas de tu empresa.")
    }

    @JvmField
    val exitLabel: @Composable RowScope.() -> Unit = {
        Text("Salir")
    }
}
