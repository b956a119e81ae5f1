/*
 * Holds one account's profile, role, status, sign-in method and timestamps, plus two derived
 * display values.
 */
package com.belrator.app.accounts

import com.belrator.app.dashboard.UserRole

data class AccountRecord(
    val id: String,
    val firstName: String,
    val lastName: String,
    val phone: String = "",
    val role: UserRole,
    val status: AccountStatus,
    val createdByAccountId: String,
    val createdAtMillis: Long,
    val updatedAtMillis: Long,
    val signIn: AccountSignIn,
    val isProtected: Boolean = false,
) {
    /**
     * Blank parts are skipped, so a first name with a blank last name yields just the first name,
     * with no trailing space.
     */
    val fullName: String
        get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    /**
     * Empty for NotChosen and Google sign-in.
     */
    val username: String get() = (signIn as? AccountSignIn.Password)?.username.orEmpty()
}
