package com.belrator.app.navigation

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.TripAccessPolicy

/**
 * La correspondencia entre las pestañas y el resto de los destinos, pura y sin Compose.
 */
object BottomBarModel {

    /**
     * Las pestañas que ve cada rol, en este orden. Los editores estructurales tienen además MORE,
     * que no es una pestaña de datos.
     */
    fun tabs(role: UserRole, hasAuthorizedTrips: Boolean): List<BottomTab> {
        // Structural editors always get these four tabs, whatever hasAuthorizedTrips says; with no
        // MY_ACCOUNT tab, "Mi cuenta" is reached through MORE.
        if (TripAccessPolicy.isStructuralEditor(role)) {
            return listOf(BottomTab.HOME, BottomTab.TRIPS, BottomTab.TRANSFERS, BottomTab.MORE)
        }
        // Other roles never get MORE; with no authorized trips the bar is just HOME and
        // MY_ACCOUNT.
        return listOfNotNull(
            BottomTab.HOME,
            BottomTab.TRIPS.takeIf { hasAuthorizedTrips },
            BottomTab.MY_ACCOUNT,
        )
    }

    /** A qué destino del cajón lleva tocar la pestaña. MORE no tiene destino propio. */
    fun destinationOf(tab: BottomTab): DrawerDestination? = when (tab) {
        BottomTab.HOME -> DrawerDestination.DASHBOARD
        BottomTab.TRIPS -> DrawerDestination.TRIPS
        BottomTab.TRANSFERS -> DrawerDestination.TRANSFERS
        BottomTab.MY_ACCOUNT -> DrawerDestination.MY_ACCOUNT
        BottomTab.MORE -> null
    }

    /**
     * Qué pestaña marca el destino: ninguna cuando la pantalla no tiene una raíz propia o cuando
     * la pestaña correspondiente no está en la barra.
     */
    fun activeTab(screen: AppScreen, tabs: List<BottomTab>): BottomTab? {
        val tab = when (screen) {
            AppScreen.DASHBOARD -> BottomTab.HOME
            AppScreen.TRIPS, AppScreen.SEAT_MAPS, AppScreen.TRIP_PASSENGERS,
            AppScreen.TRIP_PAYMENTS, AppScreen.TRIP_EXPENSES, AppScreen.TRIP_SETTLEMENT,
            AppScreen.TRIP_CASH, AppScreen.TRIP_TRANSFERS, AppScreen.TRIP_PARCELS,
            AppScreen.TRIP_AUDIT -> BottomTab.TRIPS
            AppScreen.TRANSFERS -> BottomTab.TRANSFERS
            // Where MY_ACCOUNT is not a tab, the screen marks MORE instead, since that is where it
            // is reached.
            AppScreen.MY_ACCOUNT -> if (BottomTab.MY_ACCOUNT in tabs) BottomTab.MY_ACCOUNT else BottomTab.MORE
            // Cuentas, "Personas", "Coches" y "Comprobantes" son entradas del cajón que NO son solapa.
            AppScreen.ACCOUNTS, AppScreen.PEOPLE, AppScreen.FLEET, AppScreen.RECEIPTS -> BottomTab.MORE
            AppScreen.ROLE_SELECTION, AppScreen.ACCOUNT_ACTIVATION -> null
        }
        // A tab missing from the bar marks nothing, e.g. ACCOUNTS for a role without MORE, or trip
        // screens when TRIPS was dropped.
        return tab?.takeIf { it in tabs }
    }

    /**
     * Las entradas que muestra MORE: las del cajón menos lo que ya está a un toque en la barra y
     * menos el cambio de acceso.
     */
    fun moreEntries(
        globalEntries: List<NavigationDrawerEntry>,
        tabs: List<BottomTab>,
    ): List<NavigationDrawerEntry> {
        // MORE maps to null and adds nothing; for editors this is DASHBOARD, TRIPS and TRANSFERS.
        val destinationsInBar = tabs.mapNotNull(::destinationOf).toSet()
        // Keeps the order of globalEntries; only removes entries.
        return globalEntries.filter {
            it.destination !in destinationsInBar && it.destination != DrawerDestination.CHANGE_ROLE
        }
    }

    /** Las pantallas raíz de las pestañas. */
    fun isTabRoot(screen: AppScreen): Boolean =
        screen == AppScreen.DASHBOARD || screen == AppScreen.TRIPS || screen == AppScreen.TRANSFERS ||
            screen == AppScreen.MY_ACCOUNT

    /**
     * El título de la pantalla; en la selección de rol y la activación, el nombre de la empresa.
     */
    fun title(screen: AppScreen, companyName: String): String = when (screen) {
        AppScreen.DASHBOARD -> "Inicio"
        AppScreen.TRIPS -> "Viajes"
        AppScreen.SEAT_MAPS -> "Mapa de asientos"
        AppScreen.TRIP_PASSENGERS -> "Pasajeros"
        AppScreen.TRIP_PAYMENTS -> "Cobros"
        AppScreen.TRIP_EXPENSES -> "Gastos"
        AppScreen.TRIP_SETTLEMENT -> "Rendición"
        AppScreen.TRIP_CASH -> "Caja"
        AppScreen.TRIP_TRANSFERS -> "Transferencias del viaje"
        AppScreen.TRIP_PARCELS -> "Bultos"
        AppScreen.TRIP_AUDIT -> "Auditoría"
        AppScreen.TRANSFERS -> "Transferencias"
        AppScreen.MY_ACCOUNT -> "Mi cuenta"
        AppScreen.ACCOUNTS -> "Cuentas"
        AppScreen.PEOPLE -> "Personas"
        AppScreen.FLEET -> "Coches"
        AppScreen.RECEIPTS -> "Comprobantes"
        AppScreen.ROLE_SELECTION, AppScreen.ACCOUNT_ACTIVATION -> companyName
    }
}
