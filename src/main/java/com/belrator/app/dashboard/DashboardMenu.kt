package com.belrator.app.dashboard

/**
 * Menú del panel según quién entra. Dueño y administrador ven viajes,
 * cuentas, transferencias y su cuenta. Vendedor, coordinador y chofer
 * ven su cuenta y, si los tienen, sus viajes autorizados.
 */
object DashboardMenu {

    private val myAccount = DashboardItem("Mi cuenta", DashboardDestination.MY_ACCOUNT)
    private val accounts = DashboardItem("Cuentas", DashboardDestination.ACCOUNTS)
    private val trips = DashboardItem("Viajes", DashboardDestination.TRIPS)

    /**
     * "Viajes autorizados" lleva al mismo destino que "Viajes" y ocupa su
     * lugar cuando quien entra no es gestor.
     */
    private val authorizedTrips = DashboardItem("Viajes autorizados", DashboardDestination.TRIPS)

    /**
     * Returned lists are in display order. The `when` has no else branch, so a new UserRole value
     * must get its own branch here.
     */
    fun forAccount(role: UserRole, hasAuthorizedTrips: Boolean): List<DashboardItem> =
        when (role) {
            UserRole.OWNER -> listOf(
                trips,
                accounts,
                DashboardItem("Transferencias", DashboardDestination.TRANSFERS),
                myAccount
            )

            // Same items as OWNER, kept as a separate list, so editing one role's menu leaves the
            // other unchanged.
            UserRole.ADMIN -> listOf(
                trips,
                accounts,
                DashboardItem("Transferencias", DashboardDestination.TRANSFERS),
                myAccount
            )

            // "Viajes autorizados" opens TRIPS. Without authorized trips, these roles see only
            // their account.
            UserRole.SELLER, UserRole.COORDINATOR, UserRole.CHOFER ->
                if (hasAuthorizedTrips) listOf(authorizedTrips, myAccount) else listOf(myAccount)
        }
}
