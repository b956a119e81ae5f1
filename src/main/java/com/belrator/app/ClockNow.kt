/*
 * Adapts AppClock into a plain () -> Long function returning clock.now().
 */
package com.belrator.app

import com.belrator.app.time.AppClock

internal class ClockNow(
    private val clock: AppClock,
) : () -> Long {
    override fun invoke(): Long = clock.now()
}
