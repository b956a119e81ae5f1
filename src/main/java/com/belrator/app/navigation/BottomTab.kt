package com.belrator.app.navigation

/**
 * Las pestañas de la barra inferior, con su texto visible.
 */
enum class BottomTab(val label: String) {
    /**
     * The bar order comes from BottomBarModel.tabs, not from this declaration order.
     */
    HOME("Inicio"),
    TRIPS("Viajes"),
    TRANSFERS("Transferencias"),
    MORE("Más"),
    MY_ACCOUNT("Mi cuenta"),
}
