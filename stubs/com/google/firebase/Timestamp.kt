// Stand-in for com.google.firebase.Timestamp (Firebase is not served by the Maven registry).
package com.google.firebase

import java.util.Date

/** A point in time, seconds and nanoseconds since the epoch, as Firestore stores it. */
class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp> {

    constructor(date: Date) : this(Math.floorDiv(date.time, 1000L), (Math.floorMod(date.time, 1000L) * 1_000_000).toInt())

    fun toDate(): Date = Date(seconds * 1000L + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp): Int =
        compareValuesBy(this, other, Timestamp::seconds, Timestamp::nanoseconds)

    override fun equals(other: Any?): Boolean = other is Timestamp && compareTo(other) == 0

    override fun hashCode(): Int = (seconds * 31 + nanoseconds).hashCode()

    override fun toString(): String = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    companion object {
        @JvmStatic
        fun now(): Timestamp = Timestamp(Date())
    }
}
