/*
 * Binds a code to the repository, so a token alone completes redeemWithGoogle.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudSessionRepository

internal class RedeemGoogleCode(private val cloud: CloudSessionRepository, private val code: String) {
    suspend operator fun invoke(token: String) = cloud.redeemWithGoogle(code, token)
}
