/*
 * Shows one trip's detail sheet and the editor for its per-account permissions. TripDetails lays
 * out a LazyColumn with the tabs for same-day trips, the card, a past-date notice, the contract
 * figures and the actions the role allows. It then draws four dialogs whose open state is
 * remembered per trip.id. Every status change goes through onTripStatusChange; when that call
 * returns a string, the string appears in a message dialog. TripPermissionsEditor picks one
 * authorizable account, toggles each grantable capability, and passes each rebuilt trip to
 * onTripChange. Revoking access takes a confirmation.
 */
package com.belrator.app.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountTripAccess
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.ChoiceButton
import com.belrator.app.layout.ChoiceRow
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.navigation.NavigationDrawerEntry
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes
import java.time.LocalDate

/**
 * Hoja de un viaje: pestañas de los viajes del mismo día, su tarjeta, el aviso de fecha pasada,
 * el contrato y las acciones que el rol permite (estado, edición, permisos, sacar de la lista).
 */
@Composable
internal fun TripDetails(
    trip: Trip,
    siblings: List<Trip>,
    today: LocalDate,
    overview: TripOverview,
    role: UserRole,
    canAuthorize: Boolean,
    onTripSelected: (Trip) -> Unit,
    onTripStatusChange: (Trip, TripStatus, String) -> String?,
    onEdit: () -> Unit,
    onManagePermissions: () -> Unit,
    onRemove: () -> Unit,
    onClose: () -> Unit,
    tripEntries: List<NavigationDrawerEntry> = emptyList(),
    onOpenEntry: (DrawerDestination) -> Unit = {},
) {
    val c = Rutacash.colors
    // Every piece of dialog state is keyed by trip.id. Switching to a sibling trip therefore drops
    // any pending message and closes any open dialog.
    val statusMessage = remember(trip.id) { mutableStateOf<String?>(null) }
    val confirmInProgress = remember(trip.id) { mutableStateOf(false) }
    // null while the reopen dialog is closed.
    val reopenReason = remember(trip.id) { mutableStateOf<String?>(null) }
    val confirmRemoval = remember(trip.id) { mutableStateOf(false) }
    // next is null when the status has nothing after it. reopenTarget is null when the status
    // cannot be reopened. Both gate buttons and dialogs below.
    val next = TripLifecycle.nextOf(trip.status)
    val reopenTarget = TripLifecycle.reopenTargetOf(trip.status)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Tabs appear only when there is more than one trip that day; a single trip needs no
        // switcher.
        if (siblings.size > 1) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each tab is built from its index into siblings, with the current trip and
                    // onTripSelected passed to the tab content.
                    items(siblings.size, contentType = TripHubItemContentType(TripHubNullKey, siblings)) { index ->
                        TripHubItemContent(siblings, trip, c, onTripSelected)(this, index)
                    }
                }
            }
        }
        // The card's own tap does nothing here because the sheet is already open.
        item { TripCard(trip, today, overview, onOpen = {}) }
        // The notice needs both needsStatusAttention to be true and pastNotice to return text. A
        // null notice adds no item.
        if (TripListTimeline.needsStatusAttention(trip, today)) {
            TripListTimeline.pastNotice(trip, today)?.let { notice ->
                item { Text(notice, color = tripOrange, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            }
        }
        item {
            ClearCard {
                // A blank coordinator or contractor is shown with a placeholder instead of an
                // empty value.
                Text("Coordinadora: ${trip.coordinator.ifBlank { "Sin asignar" }}", color = tripNavy, fontSize = 14.sp)
                Text("Contratante: ${trip.contractor.ifBlank { "Sin cargar" }}", color = tripNavy, fontSize = 14.sp)
                Text(
                    "Contrato ${PesoAmountFormat.format(trip.contract.totalAmount)} · " +
                        "Adelanto ${PesoAmountFormat.format(trip.contract.advanceAmount)} · " +
                        "Saldo ${PesoAmountFormat.format(trip.contract.balance)}",
                    color = c.inkSoft,
                    fontSize = 13.sp,
                )
            }
        }
        // In PREPARATION, a role allowed to mark the trip in progress gets a button that opens a
        // confirmation first. Every other case advances immediately to next with an empty reason.
        // That includes PREPARATION when the role lacks that permission but canAdvance allows it.
        if (trip.status == TripStatus.PREPARATION && TripPermissions.canMarkInProgress(role)) {
            item { PrimaryActionButton("Marcar en viaje", { confirmInProgress.value = true }) }
        } else if (next != null && TripLifecycle.canAdvance(trip.status, role)) {
            item {
                PrimaryActionButton("Pasar a ${next.displayName}", {
                    statusMessage.value = onTripStatusChange(trip, next, "")
                })
            }
        }
        if (reopenTarget != null && TripLifecycle.canReopen(role, trip.status)) {
            // Setting the reason to an empty string opens the reopen dialog. A non-null reason is
            // what keeps it open.
            item { SecondaryActionButton("Reabrir", { reopenReason.value = "" }) }
        }
        if (TripPermissions.canManageTrips(role)) {
            item { SecondaryActionButton("Editar viaje", onEdit) }
        }
        if (canAuthorize) {
            item { SecondaryActionButton("Administrar permisos", onManagePermissions) }
        }
        if (TripPermissions.canDelete(role)) {
            // Removal never runs from this button directly; it only opens the confirmation dialog.
            item { SecondaryActionButton("Sacar de la lista", { confirmRemoval.value = true }) }
        }
        // Each drawer entry passed in becomes its own button that opens that entry's destination.
        tripEntries.forEach { entry -> item { SecondaryActionButton(entry.title, { onOpenEntry(entry.destination) }) } }
        item { SecondaryActionButton("Volver a los viajes", onClose) }
    }

    // Confirming sets IN_PROGRESS directly rather than next. The dialog is closed before the
    // status call, so its message dialog is the one left showing.
    if (confirmInProgress.value) {
        AlertDialog(
            onDismissRequest = { confirmInProgress.value = false },
            title = ComposableSingletonsTripsScreenKt.`lambda-19`,
            text = { Text("${trip.coachLabel} · ${trip.route} · ${trip.date}") },
            confirmButton = {
                Button(
                    onClick = {
                        confirmInProgress.value = false
                        statusMessage.value = onTripStatusChange(trip, TripStatus.IN_PROGRESS, "")
                    },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-20`,
                )
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { confirmInProgress.value = false },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-21`,
                )
            },
        )
    }
    // The text field writes each keystroke back into reopenReason, so reason always holds the
    // current text. Confirm sends it as the reason and closes the dialog. Dismissing sets the
    // reason back to null, which discards the typed text.
    val reason = reopenReason.value
    if (reason != null && reopenTarget != null) {
        AlertDialog(
            onDismissRequest = { reopenReason.value = null },
            title = { Text("Volver a ${reopenTarget.displayName}") },
            text = {
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reopenReason.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletonsTripsScreenKt.`lambda-35`,
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        reopenReason.value = null
                        statusMessage.value = onTripStatusChange(trip, reopenTarget, reason)
                    },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-36`,
                )
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { reopenReason.value = null },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-37`,
                )
            },
        )
    }
    // The dialog closes before onRemove runs, so it cannot stay open over whatever removal leads
    // to.
    if (confirmRemoval.value) {
        AlertDialog(
            onDismissRequest = { confirmRemoval.value = false },
            title = { Text("Sacar de la lista") },
            text = {
                Text(
                    "Un viaje sin movimientos se borra. Si ya tiene pasajeros, cobros u otros registros, " +
                        "queda archivado con toda su historia.",
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        confirmRemoval.value = false
                        onRemove()
                    },
                    shape = RutacashShapes.button,
                ) { Text("Sacar de la lista") }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { confirmRemoval.value = false },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-18`,
                )
            },
        )
    }
    // Any non-null message returned by a status change shows here until OK or dismiss clears it.
    statusMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { statusMessage.value = null },
            text = { Text(message) },
            confirmButton = {
                Button(
                    onClick = { statusMessage.value = null },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-1`,
                )
            },
        )
    }
}

/**
 * Permisos del viaje por cuenta operativa: qué capacidades tiene cada una y quitarle el acceso.
 * [onTripChange] recibe el viaje con los permisos nuevos.
 */
@Composable
internal fun TripPermissionsEditor(
    trip: Trip,
    accounts: List<AccountRecord>,
    actor: AccountRecord?,
    onTripChange: (Trip) -> Unit,
    onClose: () -> Unit,
) {
    // Only accounts returned by authorizableAccounts can be picked. When there are none, the
    // editor shows a notice instead of the chooser.
    val authorizable = AccountTripAccess.authorizableAccounts(accounts)
    // The picked account id survives configuration changes and starts at the first authorizable
    // account, or null when the list is empty.
    val selectedId = rememberSaveable(trip.id) { mutableStateOf(authorizable.firstOrNull()?.id) }
    // The target is looked up again on every composition. If the saved id is no longer
    // authorizable, target becomes null and the capability section disappears.
    val target = authorizable.firstOrNull { it.id == selectedId.value }
    val confirmRevoke = remember(trip.id) { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(content = ComposableSingletonsTripsScreenKt.`lambda-9`)
        item { Text("${trip.coachLabel} · ${trip.route} · ${trip.date}", color = Rutacash.colors.inkSoft, fontSize = 13.sp) }
        item(content = ComposableSingletonsTripsScreenKt.`lambda-10`)
        if (authorizable.isEmpty()) {
            item(content = ComposableSingletonsTripsScreenKt.`lambda-11`)
        } else {
            item {
                ChoiceRow {
                    authorizable.forEach { account ->
                        ChoiceButton(account.fullName.ifBlank { account.username }, account.id == target?.id, {
                            selectedId.value = account.id
                        })
                    }
                }
            }
        }
        if (target != null) {
            // When canEdit is false, a notice item is shown, the toggle buttons are disabled and
            // the revoke button is hidden.
            val canEdit = AccountTripAccess.canEditGrantOf(trip, target.id, actor)
            // With no grant for this account, the set is empty, so every capability shows as not
            // granted.
            val capabilities = TripAccessPolicy.grantFor(trip, target.id)?.capabilities.orEmpty()
            val state = when (TripGrantAccess.stateOf(trip, target.id)) {
                TripGrantState.NONE -> "Sin acceso"
                TripGrantState.FULL -> "Acceso completo"
                TripGrantState.PARTIAL -> "Acceso parcial"
            }
            item { Text("${target.role.displayName} · $state", color = tripNavy, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            if (!canEdit) item(content = ComposableSingletonsTripsScreenKt.`lambda-12`)
            // One row per grantable capability. Each toggle adds or removes just that capability
            // and hands the whole resulting set to authorize; for example, {A, B} with B clicked
            // becomes {A}.
            TripCapability.grantable.forEach { capability ->
                item {
                    val granted = capability in capabilities
                    val toggle = {
                        onTripChange(
                            AccountTripAccess.authorize(
                                trip,
                                target,
                                if (granted) capabilities - capability else capabilities + capability,
                                actor,
                            ),
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(capability.displayName, Modifier.weight(1f), color = tripNavy, fontSize = 15.sp)
                        if (granted) {
                            Button(
                                onClick = toggle,
                                enabled = canEdit,
                                shape = RutacashShapes.button,
                                content = ComposableSingletonsTripsScreenKt.`lambda-13`,
                            )
                        } else {
                            OutlinedButton(onClick = toggle, enabled = canEdit, shape = RutacashShapes.button) {
                                Text("Dar acceso")
                            }
                        }
                    }
                }
            }
            // Revoking is offered only when the actor may edit and the account holds at least one
            // capability.
            if (canEdit && capabilities.isNotEmpty()) {
                item {
                    OutlinedButton(
                        onClick = { confirmRevoke.value = true },
                        shape = RutacashShapes.button,
                        content = ComposableSingletonsTripsScreenKt.`lambda-14`,
                    )
                }
            }
        }
        item { SecondaryActionButton("Volver al viaje", onClose) }
    }

    // The dialog also needs a target, because the revoke call and the message use its id and name.
    if (confirmRevoke.value && target != null) {
        AlertDialog(
            onDismissRequest = { confirmRevoke.value = false },
            title = ComposableSingletonsTripsScreenKt.`lambda-15`,
            text = { Text("${target.fullName} deja de ver este viaje.") },
            confirmButton = {
                Button(
                    onClick = {
                        confirmRevoke.value = false
                        onTripChange(AccountTripAccess.revoke(trip, target.id, actor))
                    },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-16`,
                )
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { confirmRevoke.value = false },
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-17`,
                )
            },
        )
    }
}
