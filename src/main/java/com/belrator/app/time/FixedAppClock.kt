package com.belrator.app.time

/** Reloj fijo: siempre devuelve la misma hora. Ver [AppClock]. */
class FixedAppClock(private val millis: Long) : AppClock {
    /**
     * Same value on every call, so time-based decisions are repeatable.
     */
    override fun now(): Long = millis
}
