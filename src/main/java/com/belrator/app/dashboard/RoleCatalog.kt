package com.belrator.app.dashboard

/** Catálogo de roles de usuario. */
object RoleCatalog {
    /** Roles que se ofrecen para asignar. */
    val available: List<UserRole> =
        listOf(UserRole.OWNER, UserRole.ADMIN, UserRole.SELLER, UserRole.COORDINATOR, UserRole.CHOFER)
}
