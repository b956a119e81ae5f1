package com.belrator.app.seatmap

/** Wall-clock time source, in milliseconds. */
internal object CurrentTimeMillis : () -> Long {
    /**
     * Wall-clock time can jump when the device clock is set, so the gap between two readings can
     * be negative.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
