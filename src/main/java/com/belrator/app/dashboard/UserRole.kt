package com.belrator.app.dashboard

/** Rol del usuario, con el nombre y la descripción que se muestran. */
enum class UserRole(val displayName: String, val description: String) {
    /**
     * displayName is inserted into the welcome intro for every role except OWNER and ADMIN.
     */
    OWNER("Gerente", "Resumen general y estadísticas"),
    ADMIN("Administrador", "Gestión completa del sistema"),
    SELLER("Vendedora", "Reservas, pasajeros y pagos"),
    COORDINATOR("Coordinadora", "Viajes, salidas y documentación"),
    CHOFER("Chofer", "Servicios asignados y pasajeros"),
}
