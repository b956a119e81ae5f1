/*
 * Decides what an account may do in account management. Every check starts from
 * canOpenAccountManagement, which admits only an active owner or admin. creatableRoles and
 * canManage build on that check, and canAssignRole requires both to agree.
 */
package com.belrator.app.accounts

import com.belrator.app.dashboard.UserRole

object AccountAuthorization {
    val OPERATIONAL_ROLES = listOf(UserRole.SELLER, UserRole.COORDINATOR, UserRole.CHOFER)

    fun activeOperationalAccounts(accounts: Iterable<AccountRecord>): List<AccountRecord> =
        accounts.filter { it.status == AccountStatus.ACTIVE && it.role in OPERATIONAL_ROLES }

    fun canOpenAccountManagement(actor: AccountRecord?): Boolean =
        actor != null && actor.status == AccountStatus.ACTIVE &&
            (actor.role == UserRole.OWNER || actor.role == UserRole.ADMIN)

    /**
     * El dueño puede crear administradores además de los roles operativos; un
     * administrador solo roles operativos.
     */
    fun creatableRoles(actor: AccountRecord?): List<UserRole> =
        when {
            !canOpenAccountManagement(actor) -> emptyList()
            actor?.role == UserRole.OWNER -> listOf(UserRole.ADMIN) + OPERATIONAL_ROLES
            else -> OPERATIONAL_ROLES
        }

    fun canManage(actor: AccountRecord?, target: AccountRecord): Boolean {
        // canOpenAccountManagement already rejects null; the explicit test lets actor be used as
        // non-null below.
        if (!canOpenAccountManagement(actor) || actor == null) return false
        // This is checked before the actor's role, so no one, an owner included, can manage a
        // protected or owner account.
        if (target.isProtected || target.role == UserRole.OWNER) return false
        return when (actor.role) {
            UserRole.OWNER -> true
            UserRole.ADMIN -> target.role in OPERATIONAL_ROLES && target.id != actor.id
            else -> false
        }
    }

    /**
     * For example, an admin giving ADMIN to a seller is refused, because ADMIN is not among an
     * admin's creatable roles.
     */
    fun canAssignRole(actor: AccountRecord?, target: AccountRecord, role: UserRole): Boolean =
        canManage(actor, target) && role in creatableRoles(actor)
}
