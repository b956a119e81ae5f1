/*
 * Records the previous screen snapshot in a bounded history, skipping moves that change nothing
 * and keeping only the newest 20.
 */
package com.belrator.app.navigation

object NavigationBackStack {
    const val MAX_DEPTH = 20

    fun push(
        stack: List<NavigationSnapshot>,
        previous: NavigationSnapshot,
        current: NavigationSnapshot,
    ): List<NavigationSnapshot> {
        if (previous == current) return stack
        return (stack + previous).takeLast(MAX_DEPTH)
    }
}
