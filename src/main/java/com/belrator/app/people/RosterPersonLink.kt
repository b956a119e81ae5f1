package com.belrator.app.people

import com.belrator.app.seatmap.Passenger

/**
 * The people directory together with a roster keyed by [K].
 */
data class RosterPersonLink<K>(
    val people: List<Person>,
    val roster: Map<K, Passenger>,
)
