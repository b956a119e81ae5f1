/*
 * Renders one lazy-list entry by index: the person's row, and below it the history card when that
 * person is selected and a history is present. Selection, edit and removal targets live in
 * MutableState holders passed in from outside. This class only writes ids into them for other code
 * to act on.
 */
package com.belrator.app.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.belrator.app.dashboard.UserRole

/**
 * Content of one people list entry: the person's row, plus the history card while it is selected.
 */
class PersonItemContent(
    private val items: List<Person>,
    private val tripCounts: Map<String, Int>,
    private val selectedPersonId: MutableState<String?>,
    private val history: PersonHistory?,
    private val role: UserRole,
    private val deniedMessage: MutableState<String?>,
    private val editingPersonId: MutableState<String?>,
    private val removingPersonId: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
            val person = items[index]
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // People missing from tripCounts show a trip count of zero.
                PersonRow(
                    person = person,
                    tripCount = tripCounts[person.id] ?: 0,
                    selected = person.id == selectedPersonId.value,
                ) {
                    // Tapping the selected row clears the selection, and tapping any other row
                    // selects it, so at most one entry shows its card.
                    selectedPersonId.value =
                        if (person.id == selectedPersonId.value) null else person.id
                }
                // Edit and removal take the id from history.person, not from this row's person,
                // and both clear any denial message first. Management is offered only when
                // PersonRegistry.canRemove(role) allows it.
                if (person.id == selectedPersonId.value && history != null) {
                    PersonHistoryCard(
                        history = history,
                        canManage = PersonRegistry.canRemove(role),
                        onEdit = {
                            deniedMessage.value = null
                            editingPersonId.value = history.person.id
                        },
                        onRemove = {
                            deniedMessage.value = null
                            removingPersonId.value = history.person.id
                        },
                        onClose = { selectedPersonId.value = null },
                    )
                }
            }
    }
}
