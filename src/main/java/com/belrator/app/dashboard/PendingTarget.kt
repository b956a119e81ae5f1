package com.belrator.app.dashboard

/** Adónde transiciona tocar una fila de pendientes. */
enum class PendingTarget { TRANSFERS_INBOX, TRIP_CASH, TRIP_PARCELS, TRIP_SETTLEMENT, TRIP_SUMMARY }
