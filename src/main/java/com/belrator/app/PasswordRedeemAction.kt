/*
 * Captures code, username, password and confirmation as fixed strings at construction; invoke is
 * suspending and forwards them in that order.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudSessionRepository

internal class PasswordRedeemAction(
    private val cloud: CloudSessionRepository,
    private val code: String,
    private val username: String,
    private val password: String,
    private val confirmation: String
) {
    suspend operator fun invoke() = cloud.redeemWithPassword(code, username, password, confirmation)
}
