/*
 * Tells which kind of record a quarantined assignment was held back as.
 */
package com.belrator.app.persistence

enum class QuarantinedRecordKind {
    PASSENGER,

    RESERVATION,
}
