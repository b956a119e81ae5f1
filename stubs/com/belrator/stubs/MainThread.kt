// Part of the Firebase stand-ins: the main-thread delivery their listeners use, as the real SDKs do.
package com.belrator.stubs

import android.os.Handler
import android.os.Looper

internal object MainThread {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [block] later on the main thread, never inside the caller's own call. */
    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
