package com.belrator.app.time

/** Hora real del dispositivo. */
object SystemAppClock : AppClock {
    /**
     * Epoch milliseconds. Jumps if the device clock is changed.
     */
    override fun now(): Long = System.currentTimeMillis()
}
