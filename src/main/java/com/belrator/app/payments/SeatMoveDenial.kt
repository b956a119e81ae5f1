/*
 * Reasons a seat move is refused, declared in the order move checks them.
 */
package com.belrator.app.payments

enum class SeatMoveDenial {
    NOT_AUTHORIZED,
    NOT_FOUND,
    SAME_SEAT,
    DIFFERENT_LEG,
    TARGET_TAKEN,
}
