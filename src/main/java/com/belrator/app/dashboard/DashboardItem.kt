/*
 * A dashboard entry: a title and its destination, NOT_IMPLEMENTED by default.
 */
package com.belrator.app.dashboard

data class DashboardItem(
    val title: String,
    val destination: DashboardDestination = DashboardDestination.NOT_IMPLEMENTED,
)
