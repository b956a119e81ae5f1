package com.belrator.app.cloud

import com.belrator.app.accounts.AccountRecord

/**
 * The signed-in state of the cloud account. Exactly one of the sub-states holds at a time.
 */
sealed interface CloudSession {

    /** Opening saved credentials; no session is known yet. */
    data object Starting : CloudSession

    /** No one is signed in to a company. [notice] says why, when that is worth saying. */
    data class SignedOut(val notice: String? = null) : CloudSession

    /** Signed in as [email], but not to any company. */
    data class WithoutCompany(val email: String) : CloudSession

    /**
     * Signed in as the operator, who stands outside every company. [email] names the operator so the screen can say
     * who is signed in.
     */
    data class Owner(val email: String) : CloudSession

    /** Signed in to [companyId] with the account named by [accountId]. */
    data class Member(
        val companyId: String,
        val accountId: String,
        val companyName: String? = null,
        val logoBase64: String? = null,
        val subscription: String? = null,
        /** The accounts this session may enter. */
        val accounts: List<AccountRecord> = emptyList(),
        /** Whether [accounts] has been loaded. */
        val accountsLoaded: Boolean = false,
        val limits: UsageLimits = UsageLimits(),
        val stoppedByUsage: Boolean = false,
        val paymentDueMillis: Long? = null,
        val usage: UsageNumbers? = null,
        val lastReport: UsageReport? = null,
    ) : CloudSession {
        /** The account this machine is using. Null while [accountId] is not among [accounts]. */
        val account: AccountRecord? get() = accounts.firstOrNull { it.id == accountId }
    }
}
