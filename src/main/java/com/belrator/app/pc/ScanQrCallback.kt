/*
 * Packs a scanQr call into a no-argument function that keeps the context, scope, account id and
 * shared state it needs.
 */
package com.belrator.app.pc

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ScanQrCallback(
    private val context: Context,
    private val message: MutableState<String?>,
    private val pendingLogin: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val accountId: String?,
    private val request: MutableState<PhoneRequest?>,
    private val dniPhoto: MutableState<Boolean>
) : () -> Unit {
    /**
     * Each run passes the same MutableState holders, so scanQr updates the caller's state.
     */
    override fun invoke() {
        return scanQr(context, message, pendingLogin, scope, busy, accountId, request, dniPhoto)
    }
}
