/*
 * Result of a seat release: allowed with closures and a nullable closure, or denied with a reason.
 */
package com.belrator.app.payments

sealed interface SeatRelease {
    data class Allowed(
        val closures: List<SeatAssignmentClosure>,
        val closure: SeatAssignmentClosure?,
    ) : SeatRelease

    data class Denied(val reason: SeatReleaseDenial) : SeatRelease
}
