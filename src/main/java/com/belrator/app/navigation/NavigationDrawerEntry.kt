/*
 * Pairs a drawer destination with its visible title and optional subtitle.
 */
package com.belrator.app.navigation

data class NavigationDrawerEntry(
    val destination: DrawerDestination,
    val title: String,
    val subtitle: String? = null,
)
