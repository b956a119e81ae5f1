/*
 * Supplies the current wall-clock time in epoch milliseconds.
 */
package com.belrator.app.parcels

internal val TripParcelsScreenNow: () -> Long = { System.currentTimeMillis() }
