/*
 * Lists the account lifecycle states; account management requires the actor to be ACTIVE.
 */
package com.belrator.app.accounts

enum class AccountStatus {
    ACTIVE,
    PENDING_ACTIVATION,
    BLOCKED,
    DEACTIVATED,
}
