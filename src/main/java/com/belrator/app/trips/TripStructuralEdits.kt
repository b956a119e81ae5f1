package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole

/**
 * Las ediciones puras de la lista de viajes: crear y actualizar, ambas
 * sujetas a la regla de autorización de [TripPermissions.canManageTrips].
 */
object TripStructuralEdits {

    /**
     * Agrega un viaje si el rol puede gestionar viajes.
     * Sin privilegio, la lista queda como estaba.
     */
    fun create(trips: List<Trip>, trip: Trip, role: UserRole): List<Trip> {
        // No id check here: a duplicate id is appended, and update then replaces only the first
        // match.
        return if (TripPermissions.canManageTrips(role)) trips + trip else trips.toList()
    }

    /**
     * Reemplaza el viaje con el mismo [Trip.id].
     *
     * Sin privilegio, o con un id que no está en la lista, devuelve la lista
     * sin cambios. Nunca borra.
     */
    fun update(trips: List<Trip>, updated: Trip, role: UserRole): List<Trip> {
        if (!TripPermissions.canManageTrips(role)) return trips.toList()
        // With repeated ids, only the first occurrence is replaced.
        val index = trips.indexOfFirst { it.id == updated.id }
        if (index < 0) return trips.toList()
        return trips.toMutableList().also { it[index] = updated }
    }
}
