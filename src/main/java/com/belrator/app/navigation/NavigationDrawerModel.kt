/*
 * Builds the ordered drawer menus from the user's role and trip permissions, with no UI code.
 * globalEntries builds the app-wide list. It always starts with Inicio and ends with Mi cuenta,
 * the PC link and Cambiar acceso, and structural editors get the management entries in between.
 * tripEntries builds the per-trip list. It is empty when the trip can't be viewed, and otherwise
 * each entry is gated on TripAccessPolicy or TripPaymentsAccess. BottomBarModel.moreEntries takes
 * a list like the global one and drops what the bar already reaches.
 */
package com.belrator.app.navigation

import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.TripPaymentsAccess
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripCapability

object NavigationDrawerModel {
    fun globalEntries(role: UserRole, hasAuthorizedTrips: Boolean): List<NavigationDrawerEntry> = buildList {
        add(NavigationDrawerEntry(DrawerDestination.DASHBOARD, "Inicio"))
        // Trips shows for structural editors or when the caller says there is at least one
        // authorized trip; the same condition decides the Trips tab in BottomBarModel.tabs.
        if (TripAccessPolicy.isStructuralEditor(role) || hasAuthorizedTrips) {
            add(
                NavigationDrawerEntry(
                    DrawerDestination.TRIPS,
                    if (TripAccessPolicy.isStructuralEditor(role)) "Viajes" else "Viajes autorizados",
                ),
            )
        }
        // Only structural editors get these management entries, and they appear in exactly this
        // order.
        if (TripAccessPolicy.isStructuralEditor(role)) {
            add(NavigationDrawerEntry(DrawerDestination.ACCOUNTS, "Cuentas"))
            add(NavigationDrawerEntry(DrawerDestination.TRANSFERS, "Transferencias"))
            // "Personas": el padrón compartido.
            add(NavigationDrawerEntry(DrawerDestination.PEOPLE, "Personas", "Padrón de pasajeros"))
            // "Coches": la flota y los mapas de butacas.
            add(NavigationDrawerEntry(DrawerDestination.FLEET, "Coches", "Flota y mapas de butacas"))
            // "Comprobantes": el espacio del respaldo de las fotos.
            add(NavigationDrawerEntry(DrawerDestination.RECEIPTS, "Comprobantes", "Espacio y respaldo de las fotos"))
            // "Uso de la empresa": lo consumido del plan.
            add(NavigationDrawerEntry(DrawerDestination.USAGE, "Uso de la empresa", "Lo que lleva usado de su plan"))
        }
        add(NavigationDrawerEntry(DrawerDestination.MY_ACCOUNT, "Mi cuenta"))
        add(NavigationDrawerEntry(DrawerDestination.PC_LINK, "Entrar en la PC", "Con el código QR de la web"))
        // Kept last here; BottomBarModel.moreEntries removes CHANGE_ROLE from the More list.
        add(NavigationDrawerEntry(DrawerDestination.CHANGE_ROLE, "Cambiar acceso"))
    }

    fun tripEntries(
        trip: Trip,
        role: UserRole,
        accountId: String,
    ): List<NavigationDrawerEntry> {
        // A trip the account can't view yields no entries at all, not even the summary.
        if (!TripAccessPolicy.canView(trip, role, accountId)) return emptyList()
        return buildList {
            add(NavigationDrawerEntry(DrawerDestination.TRIP_SUMMARY, "Resumen del viaje"))
            if (TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.OPEN_SEAT_MAP)) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_SEAT_MAP, "Mapa de asientos"))
            }
            // Either the view or the edit capability is enough to list passengers.
            if (TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.VIEW_PASSENGERS) ||
                TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.EDIT_PASSENGERS)
            ) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_PASSENGERS, "Pasajeros"))
            }
            // Used only by the expenses rule below: a closed or archived trip still lists Gastos
            // for a structural editor even without REGISTER_EXPENSES.
            val closedForOperatives = TripAccessPolicy.isClosed(trip) || trip.archived
            // Payments access comes from TripPaymentsAccess rather than a single capability check.
            if (TripPaymentsAccess.canOpenLedger(trip, role, accountId)) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_PAYMENTS, "Cobros"))
            }
            // En un viaje cerrado o archivado, el editor estructural sigue viendo los gastos.
            if (TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.REGISTER_EXPENSES) ||
                closedForOperatives && TripAccessPolicy.isStructuralEditor(role)
            ) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_EXPENSES, "Gastos"))
            }
            // Holding MANAGE_CASH without SUBMIT_SETTLEMENT still lists Rendición.
            if (TripAccessPolicy.isStructuralEditor(role) ||
                TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.SUBMIT_SETTLEMENT) ||
                TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.MANAGE_CASH)
            ) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_SETTLEMENT, "Rendición"))
            }
            // Trip transfers, audit and permissions are reachable only by structural editors.
            if (TripAccessPolicy.isStructuralEditor(role)) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_TRANSFERS, "Transferencias"))
            }
            // Parcels follow the payment-collection capability, so a collector also handles
            // Bultos.
            if (TripAccessPolicy.isStructuralEditor(role) ||
                TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.COLLECT_PAYMENTS)
            ) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_PARCELS, "Bultos"))
            }
            if (TripAccessPolicy.isStructuralEditor(role) ||
                TripAccessPolicy.hasCapability(trip, role, accountId, TripCapability.MANAGE_CASH)
            ) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_CASH, "Caja"))
            }
            if (TripAccessPolicy.isStructuralEditor(role)) {
                add(NavigationDrawerEntry(DrawerDestination.TRIP_AUDIT, "Auditoría"))
                add(NavigationDrawerEntry(DrawerDestination.TRIP_PERMISSIONS, "Permisos"))
            }
        }
    }
}
