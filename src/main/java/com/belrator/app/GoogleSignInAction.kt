/*
 * Runs withGoogle with the context and SignInGoogleToken's invoke; must be called from a
 * coroutine.
 */
package com.belrator.app

import android.content.Context
import com.belrator.app.cloud.CloudSessionRepository

internal class GoogleSignInAction(
    private val cloud: CloudSessionRepository,
    private val context: Context
) {
    suspend operator fun invoke() = withGoogle(context, SignInGoogleToken(cloud)::invoke)
}
