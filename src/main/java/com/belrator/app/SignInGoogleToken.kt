/*
 * Lets a token alone call signInWithGoogle on the captured repository.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudSessionRepository

internal class SignInGoogleToken(private val cloud: CloudSessionRepository) {
    suspend operator fun invoke(token: String) = cloud.signInWithGoogle(token)
}
