/*
 * Immutable list of account records, with a first-match lookup by id.
 */
package com.belrator.app.accounts

data class AccountStoreSnapshot(
    val accounts: List<AccountRecord> = emptyList(),
) {
    fun account(accountId: String): AccountRecord? =
        accounts.firstOrNull { it.id == accountId }
}
