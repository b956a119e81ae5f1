/*
 * Returns the item lambda for a lazy list: for each index it takes the coach from items, looks up
 * its trip count (0 if the coach id is not in the map), builds remembered callbacks and renders a
 * CoachCard with them.
 */
package com.belrator.app.fleet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Ficha de cada coche de la lista, con sus acciones recordadas. */
fun fleetScreenItemContent(
    items: List<Coach>,
    tripsByCoach: Map<String, Int>,
    deniedMessage: MutableState<String?>,
    editorKey: MutableState<String?>,
    viewingCoachId: MutableState<String?>,
    coaches: List<Coach>,
    onCoachesChange: (List<Coach>) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val coach = items[index]
    val tripCount = tripsByCoach[coach.id] ?: 0
    val onCopy = remember(deniedMessage, editorKey, coach) {
        // Remembered so the same object survives recomposition until one of its keys changes.
        FleetScreenCopyAction(coach, deniedMessage, editorKey)
    }
    val onView = remember(viewingCoachId, coach) {
        // Rebuilt only when the view state or the coach changes.
        FleetScreenViewAction(coach, viewingCoachId)
    }
    val onEdit = remember(deniedMessage, editorKey, coach) {
        FleetScreenEditAction(coach, deniedMessage, editorKey)
    }
    val onRetire = remember(coaches, coach, onCoachesChange, deniedMessage) {
        // Also keyed on coaches, since the action works from that list.
        FleetScreenRetireAction(coaches, coach, onCoachesChange, deniedMessage)
    }
    CoachCard(
        coach = coach,
        tripCount = tripCount,
        onAddCopy = onCopy,
        onViewMap = onView,
        onEditMap = onEdit,
        onToggleRetired = onRetire,
    )
}
