package com.belrator.app.time

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Fuente de la hora de la app. Por defecto es [SystemAppClock]; se puede
 * reemplazar por un reloj fijo ([FixedAppClock]) para decidir con una hora
 * controlada.
 */
interface AppClock {
    fun now(): Long
}

/**
 * Static local: providing another clock recomposes the whole subtree below it.
 */
val LocalAppClock: ProvidableCompositionLocal<AppClock> = staticCompositionLocalOf { SystemAppClock }
