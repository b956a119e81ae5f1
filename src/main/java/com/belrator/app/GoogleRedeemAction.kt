/*
 * Runs withGoogle with the context, supplying RedeemGoogleCode's invoke to consume the token;
 * returns whatever withGoogle returns.
 */
package com.belrator.app

import android.content.Context
import com.belrator.app.cloud.CloudSessionRepository

internal class GoogleRedeemAction(
    private val cloud: CloudSessionRepository,
    private val code: String,
    private val context: Context
) {
    suspend operator fun invoke() = withGoogle(context, RedeemGoogleCode(cloud, code)::invoke)
}
