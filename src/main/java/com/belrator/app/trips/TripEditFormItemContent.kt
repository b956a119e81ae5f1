/*
 * Renders one coach as an outlined button inside a lazy list item, taking the coach from items by
 * index. A tap writes the coach's internal number and id into two MutableStates that the caller
 * owns and other items also read. Every item then recomputes its selection from those values on
 * recomposition, so only the matching coach shows as chosen. While coachLocked is true no button
 * is clickable, and the current choice stays visible.
 */
package com.belrator.app.trips

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belrator.app.fleet.Coach
import com.belrator.app.ui.theme.RutacashShapes

internal class TripEditFormItemContent(
    private val items: List<Coach>,
    private val coachLocked: Boolean,
    private val internalNumberState: MutableState<String>,
    private val coachIdState: MutableState<String>,
    private val coachNames: Map<String, String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        var internalNumber by internalNumberState
        var coachId by coachIdState
        // The index must fall within items, or this lookup throws.
        val coach = items[index]
        // A chosen coach id takes precedence over the internal number when marking the selection
        val selected = if (coachId.isNotBlank()) coachId == coach.id else internalNumber == coach.internalNumber
        // A click sets both values, so the id rule above then matches this coach. When locked, the
        // selected coach keeps full navy text and the others fade to 38% alpha. The border is 3 dp
        // when selected and 1 dp otherwise, coloured by internal number.
        OutlinedButton(
            onClick = {
                internalNumber = coach.internalNumber
                coachId = coach.id
            },
            enabled = !coachLocked,
            shape = RutacashShapes.button,
            colors = ButtonDefaults.outlinedButtonColors(
                disabledContentColor = if (selected) tripNavy else tripNavy.copy(alpha = 0.38f),
            ),
            border = BorderStroke(if (selected) 3.dp else 1.dp, calendarColor(coach.internalNumber)),
        ) {
            // A coach missing from coachNames gets an empty name, which the filter below drops, as
            // it does a blank plate. For example, such a coach shows only "Interno 7".
            val displayName = coachNames[CoachNames.keyOf(coach.internalNumber, coach.plate)].orEmpty()
            Text(
                text = listOf(displayName, "Interno ${coach.internalNumber}", coach.plate)
                    .filter { it.isNotBlank() }
                    .joinToString("\n"),
                textAlign = TextAlign.Center,
            )
        }
    }
}
