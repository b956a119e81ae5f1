package com.belrator.app.persistence

/** Why the stored local state keeps the app from saving over it. */
enum class LocalAppStateBlockReason {
    UNREADABLE,
    FUTURE_FORMAT,
}
