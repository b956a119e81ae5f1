package com.belrator.app.cloud

/** Cómo de lleno va un contador frente a su tope. */
enum class UsageLevel { NO_LIMIT, OK, NEAR, FULL }
