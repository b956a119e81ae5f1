/*
 * Adapts AppClock to a plain () -> Long, calling now() on every invocation.
 */
package com.belrator.app

import com.belrator.app.time.AppClock

internal class AppClockNowFunction(
    private val clock: AppClock,
) : () -> Long {
    override operator fun invoke(): Long = clock.now()
}
