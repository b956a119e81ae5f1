/*
 * Holds fixed Spanish-language composable lambdas for the account-access screens: button labels,
 * the exit dialog's title and text, and lazy-list items for a build stamp and password notices.
 * Each is a @JvmField val on an object, so it is created once and the same instance is passed into
 * any slot whose receiver matches. RowScope lambdas fit button content, LazyItemScope lambdas fit
 * lazy-list items, and no-receiver lambdas fit dialog slots.
 */
package com.belrator.app.accounts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash

object ComposableSingletonsAccountAccessScreensKt {

    /**
     * The RowScope receiver limits this lambda to row-based slots such as button content.
     */
    @JvmField
    val exitConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("Salir")
    }

    @JvmField
    val stayLabel: @Composable RowScope.() -> Unit = {
        Text("Quedarme")
    }

    @JvmField
    val exitDialogTitle: @Composable () -> Unit = {
        Text("¿Salir de la app?")
    }

    @JvmField
    val exitDialogText: @Composable () -> Unit = {
        Text("Para volver a entrar vas a necesitar tu cuenta de Google o tu usuario y contraseña.")
    }

    @JvmField
    val scanPcCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Leer el código de la PC")
    }

    /**
     * Wraps BuildStampCard so the card can be added as a single lazy-list item.
     */
    @JvmField
    val buildStampItem: @Composable LazyItemScope.() -> Unit = {
        BuildStampCard()
    }

    /**
     * Same text as passwordRulesNotice in the entry-screen singletons, so a change to the password
     * rule message must be made in both places.
     */
    @JvmField
    val passwordRulesNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice("La contraseña debe tener al menos 8 caracteres, una letra y un número.")
    }

    @JvmField
    val changePasswordLabel: @Composable RowScope.() -> Unit = {
        Text("Cambiar contraseña")
    }

    @JvmField
    val googlePasswordNotice: @Composable LazyItemScope.() -> Unit = {
        AccountNotice(
            "Entrás con tu cuenta de Google: la contraseña la cambiás en Google. Si querés entrar de otra forma, pedile un código nuevo a quien maneja las cuentas."
        )
    }

    @JvmField
    val exitAppLabel: @Composable RowScope.() -> Unit = {
        Text("Salir de la app")
    }

    /**
     * Takes no receiver and stacks the label from AppBuildStamp.label, in the theme's ink color at
     * 14 sp semi-bold, above an AccountNotice holding AppBuildStamp.explanation. The label's
     * arguments are fixed literals, so the displayed text changes only when they are edited here.
     */
    @JvmField
    val buildStampContent: @Composable () -> Unit = {
        Text(
            AppBuildStamp.label("1.0.16", 160, false),
            color = Rutacash.colors.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        AccountNotice(AppBuildStamp.explanation())
    }
}
