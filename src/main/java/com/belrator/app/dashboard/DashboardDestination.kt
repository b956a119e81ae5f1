/*
 * Targets a dashboard entry can point to, including NOT_IMPLEMENTED.
 */
package com.belrator.app.dashboard

enum class DashboardDestination {
    NOT_IMPLEMENTED,
    TRIPS,
    SEAT_MAPS,
    ACCOUNTS,
    TRANSFERS,
    MY_ACCOUNT,
}
