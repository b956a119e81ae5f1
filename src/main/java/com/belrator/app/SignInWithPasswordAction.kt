/*
 * Holds one username and password and, when invoked, returns the repository's password sign-in
 * result.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudSessionRepository

class SignInWithPasswordAction(
    private val cloud: CloudSessionRepository,
    private val username: String,
    private val password: String
) {
    suspend operator fun invoke() = cloud.signInWithPassword(username, password)
}
