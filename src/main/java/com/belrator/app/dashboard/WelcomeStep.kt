package com.belrator.app.dashboard

/**
 * Una parada del tutorial.
 */
data class WelcomeStep(val title: String, val help: String, val done: Boolean = false)
