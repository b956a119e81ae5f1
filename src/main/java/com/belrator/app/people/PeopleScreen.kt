/*
 * Shows the company roster of people to roles that pass TripAccessPolicy.isStructuralEditor, and
 * lets those roles correct or remove a record. Search text feeds PersonHistories.search to pick
 * the rows shown, and each row's number comes from PersonTripCounts over the passenger roster
 * only. Tapping a row stores its id as selectedId, which expands a PersonHistoryCard under that
 * row; its buttons set editingId or removingId, which open EditPersonDialog or the removal
 * AlertDialog. Every change goes out through a single onPeopleChange call carrying the new people
 * list and both rosters, so the caller owns all data and this screen holds only ids, search text
 * and an error message.
 */
package com.belrator.app.people

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Transparent, so whatever the host draws behind the screen shows through; both the main screen
 * and the denied screen use it.
 */
private val peopleBackground: Color
    @Composable get() = Color.Transparent

internal val peopleNavy: Color
    @Composable get() = Rutacash.colors.ink

/**
 * Gold and orange both resolve to the warning color, so the identity-change notice and the removal
 * warning look the same.
 */
private val peopleGold: Color
    @Composable get() = Rutacash.colors.warning

private val peopleOrange: Color
    @Composable get() = Rutacash.colors.warning

/**
 * El padrón de pasajeros de la empresa.
 */
@Composable
fun PeopleScreen(
    role: UserRole,
    people: List<Person>,
    trips: List<Trip>,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    closures: List<SeatAssignmentClosure> = emptyList(),
    onPeopleChange: (
        List<Person>,
        Map<TripSeatAssignmentKey, Passenger>,
        Map<TripSeatAssignmentKey, Passenger>,
    ) -> Unit = { _, _, _ -> },
    onBack: () -> Unit,
) {
    // The gate runs before any state is remembered, so a denied role composes only
    // PeopleDeniedScreen and none of the search, selection or dialog state below.
    if (!TripAccessPolicy.isStructuralEditor(role)) {
        PeopleDeniedScreen(onBack = onBack)
        return
    }

    // All screen state is kept with rememberSaveable, so it survives configuration changes; people
    // are stored by id and looked up again on every composition instead of being held as objects.
    var search by rememberSaveable { mutableStateOf("") }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var removingId by rememberSaveable { mutableStateOf<String?>(null) }
    var editingId by rememberSaveable { mutableStateOf<String?>(null) }
    var editError by rememberSaveable { mutableStateOf<String?>(null) }

    // Recomputed only when the people list or the search text changes, not on selection changes.
    val visible = remember(people, search) { PersonHistories.search(people, search) }
    // Counts are keyed by person id and come only from passengerRoster. Reservations do not add to
    // the number shown on each row.
    val tripCounts = remember(passengerRoster) { PersonTripCounts.byPerson(passengerRoster) }
    // Not remembered: if the selected id no longer matches anyone in people, for example after a
    // removal, this is null and no history card is drawn.
    val selected = selectedId?.let { PersonRegistry.byId(people, it) }
    // Keyed on the selected Person object, so an edit that replaces the person in people also
    // rebuilds the history shown in the card.
    val selectedHistory = remember(
        selected, trips, passengerRoster, reservationRoster, payments, closures,
    ) {
        selected?.let {
            PersonHistories.of(
                person = it,
                trips = trips,
                passengerRoster = passengerRoster,
                reservationRoster = reservationRoster,
                payments = payments,
                closures = closures,
            )
        }
    }

    val lazyListState = rememberLazyListState()

    // Lleva la ficha elegida a la vista si no está entera en pantalla.
    LaunchedEffect(selectedId, visible) {
        // Nothing to scroll when no row is selected, or when the current search has filtered the
        // selected person out of the list.
        val anchor = selectedId ?: return@LaunchedEffect
        val idx = visible.indexOfFirst { it.id == anchor }
        if (idx < 0) return@LaunchedEffect

        // An item counts as fully in view only when it starts at or below the top edge and ends at
        // or above viewportEndOffset; an item missing from visibleItemsInfo, or one at offset -20,
        // triggers animateScrollToItem.
        val visibleInfo = lazyListState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == idx }
        val anchoredInView = visibleInfo != null && visibleInfo.offset >= 0 &&
            visibleInfo.offset + visibleInfo.size <= lazyListState.layoutInfo.viewportEndOffset
        if (!anchoredInView) {
            lazyListState.animateScrollToItem(idx)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(peopleBackground),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Counts every person in the roster, not only those matching the search: 1 gives "1
            // ficha", 0 or 5 get the plural "fichas".
            Text(
                text = "${people.size} ficha${if (people.size == 1) "" else "s"}",
                color = peopleNavy.copy(alpha = 0.72f),
                fontSize = 13.sp,
            )
            // Edit and removal denials both write editError; the card stays until the user presses
            // Entendido, even after the dialog that caused it has closed.
            editError?.let { message ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Rutacash.colors.dangerSoft),
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            text = message,
                            color = Rutacash.colors.danger,
                            fontWeight = FontWeight.SemiBold,
                        )
                        OutlinedButton(
                            onClick = { editError = null },
                            shape = RutacashShapes.button,
                        ) { Text("Entendido") }
                    }
                }
            }
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                label = { Text("Buscar por apellido o documento") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With nothing to show, EmptyPeopleCard is told whether the roster itself is empty or
            // the search simply matched no one.
            if (visible.isEmpty()) {
                item {
                    EmptyPeopleCard(hasPeople = people.isNotEmpty())
                }
            } else {
                // Rows are keyed by person id, so visible ids must be unique; an edit that changes
                // the id makes the row a new item, and the selection is moved to the new id
                // further down.
                items(visible, key = { it.id }) { person ->
                    PersonRow(
                        person = person,
                        tripCount = tripCounts[person.id] ?: 0,
                        selected = person.id == selectedId,
                        onClick = {
                            selectedId = if (person.id == selectedId) null else person.id
                        },
                    )
                    // The history card is emitted in the same lazy item as its row, so it shares
                    // that row's key and index and the scroll effect above aims at it too.
                    val history = selectedHistory.takeIf { person.id == selectedId }
                    if (history != null) {
                        PersonHistoryCard(
                            history = history,
                            canManage = TripAccessPolicy.isStructuralEditor(role),
                            onEdit = { editingId = history.person.id },
                            onRemove = { removingId = history.person.id },
                            onClose = { selectedId = null },
                        )
                    }
                }
            }

            // A final spacer padded by the navigation bar inset, so the last row can scroll clear
            // of the system bar.
            item { Spacer(Modifier.navigationBarsPadding()) }
        }
    }

    // The edit dialog sits outside the list; if the person with editingId is no longer in people,
    // nothing is shown.
    editingId?.let { editId ->
        val person = PersonRegistry.byId(people, editId) ?: return@let
        // PersonRegistry.edit gets the raw field values together with the role and answers either
        // Applied or Denied; the dialog closes only on Applied.
        EditPersonDialog(
            person = person,
            onDismiss = { editingId = null },
            onConfirm = { type, number, lastName, firstName, boardingPoint ->
                val edited = PersonRegistry.edit(
                    people = people,
                    personId = person.id,
                    role = role,
                    documentType = type,
                    documentNumber = number,
                    lastName = lastName,
                    firstName = firstName,
                    boardingPoint = boardingPoint,
                )
                when (edited) {
                    is PersonEdit.Applied -> {
                        // Both rosters are rewritten through PersonEditLink.apply with the id the
                        // person had before the edit, so seat entries follow a person whose
                        // document changed; the three values go out in one callback.
                        onPeopleChange(
                            edited.people,
                            PersonEditLink.apply(passengerRoster, edited.previousId, edited.person),
                            PersonEditLink.apply(reservationRoster, edited.previousId, edited.person),
                        )
                        // Keeps the history card open across an identity change: if the selection
                        // pointed at the old id, it now points at the id of the edited person.
                        if (selectedId == edited.previousId) selectedId = edited.person.id
                        editingId = null
                    }

                    is PersonEdit.Denied -> {
                        // On Denied the dialog stays open with the typed values, and the reason
                        // appears in the error card behind it.
                        editError = PersonMessages.text(edited.reason)
                    }
                }
            },
        )
    }

    // Looked up on every composition, so the confirmation disappears if the person leaves the
    // people list while it is open.
    val removing = removingId?.let { PersonRegistry.byId(people, it) }
    // This count comes from PersonHistories.of, the same source as the history card, and not from
    // tripCounts, so it can differ from the number on the row; it is 0 when no removal is pending.
    val removingTripCount = remember(removing, trips, passengerRoster, reservationRoster, payments) {
        removing?.let {
            PersonHistories.of(
                person = it,
                trips = trips,
                passengerRoster = passengerRoster,
                reservationRoster = reservationRoster,
                payments = payments,
                closures = closures,
            ).tripCount
        } ?: 0
    }
    // The removal dialog is composed only while removingId resolves to a person in people.
    if (removing != null) {
        AlertDialog(
            onDismissRequest = { removingId = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        val targetId = removing.id
                        when (val removed = PersonRegistry.remove(people, targetId, role)) {
                            is PersonRemoval.Applied -> {
                                // Only the people list changes; both rosters are passed back as
                                // they were, so seats on past trips keep their passenger data, as
                                // the dialog text tells the user.
                                onPeopleChange(removed.people, passengerRoster, reservationRoster)
                                // Clears the selection when it pointed at the removed person, so
                                // no card stays tied to an id that is gone.
                                if (selectedId == targetId) selectedId = null
                            }

                            is PersonRemoval.Denied -> {
                                // A denial closes the dialog the same way as success, because
                                // removingId is cleared after both branches; only the error card
                                // reports it.
                                editError = PersonMessages.text(removed.reason)
                            }
                        }
                        removingId = null
                    },
                ) { Text("Eliminar del padrón", color = Rutacash.colors.danger) }
            },
            dismissButton = { TextButton(onClick = { removingId = null }) { Text("Cancelar") } },
            title = { Text("Eliminar ficha del padrón") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A blank full name falls back to "esta persona"; the document type label and
                    // number are always shown.
                    Text("Se va a sacar del padrón la ficha de ${removing.fullName.ifBlank { "esta persona" }} (${removing.documentType.label} ${removing.documentNumber}).")
                    Text("Los viajes donde figura no se tocan: siguen con su nombre y sus cobros.")
                    // The warning appears only when the person is in at least one trip: a count of
                    // 1 reads "1 viaje", 3 reads "3 viajes".
                    if (removingTripCount > 0) {
                        Text(
                            text = "Ojo: aparece en $removingTripCount viaje${if (removingTripCount == 1) "" else "s"}. " +
                                "Si más adelante editás alguno de esos viajes, la ficha se vuelve a crear sola con los datos de esa venta. " +
                                "Para corregir un dato mal cargado conviene usar Corregir datos, que lo arregla también en el viaje.",
                            color = peopleOrange,
                        )
                    }
                }
            },
        )
    }
}

/**
 * Edits a copy of the person's fields and hands them back untouched through onConfirm; all state
 * is keyed by person.id, so opening the dialog for another person starts from that person's
 * values. Checks beyond non-blank fields are left to PersonRegistry.edit.
 */
@Composable
private fun EditPersonDialog(
    person: Person,
    onDismiss: () -> Unit,
    onConfirm: (PassengerDocumentType, String, String, String, String) -> Unit,
) {
    // The chosen type is kept as its enum name, a plain String that rememberSaveable can save.
    var documentType by rememberSaveable(person.id) { mutableStateOf(person.documentType.name) }
    var documentNumber by rememberSaveable(person.id) { mutableStateOf(person.documentNumber) }
    var lastName by rememberSaveable(person.id) { mutableStateOf(person.lastName) }
    var firstName by rememberSaveable(person.id) { mutableStateOf(person.firstName) }
    var boardingPoint by rememberSaveable(person.id) { mutableStateOf(person.boardingPoint) }
    // El tipo se guarda por nombre; si no se reconoce, queda el de la ficha.
    val pickedType = runCatching { PassengerDocumentType.valueOf(documentType) }
        .getOrDefault(person.documentType)
    // Cambiar el documento cambia la identidad; cambiar apellido o nombre no.
    val identityChanged =
        PersonRegistry.identityOf(pickedType, documentNumber) !=
            PersonRegistry.identityOf(person.documentType, person.documentNumber)

    // Save is enabled only when the document number and the last name are not blank (whitespace
    // alone counts as blank); first name and boarding point may stay empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = documentNumber.isNotBlank() && lastName.isNotBlank(),
                onClick = {
                    onConfirm(pickedType, documentNumber, lastName, firstName, boardingPoint)
                },
            ) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text("Corregir datos de la persona") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = "Se corrige la ficha y tambien las butacas de esta persona en los viajes donde figura. Los cobros no se tocan: cuelgan de la butaca, no de la persona.",
                    color = peopleNavy.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One button per PassengerDocumentType entry, each with weight 1 so they split
                    // the row evenly; the picked entry is drawn as a filled Button, the others as
                    // outlined ones.
                    for (entry in PassengerDocumentType.entries) {
                        val isPicked = entry.name == documentType
                        if (isPicked) {
                            Button(
                                onClick = { documentType = entry.name },
                                modifier = Modifier.weight(1f),
                                shape = RutacashShapes.button,
                            ) { Text(entry.label, fontSize = 12.sp, maxLines = 1) }
                        } else {
                            OutlinedButton(
                                onClick = { documentType = entry.name },
                                modifier = Modifier.weight(1f),
                                shape = RutacashShapes.button,
                            ) { Text(entry.label, fontSize = 12.sp, maxLines = 1) }
                        }
                    }
                }
                OutlinedTextField(
                    value = documentNumber,
                    onValueChange = { documentNumber = it },
                    label = { Text("Numero de documento") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = lastName,
                    onValueChange = { lastName = it },
                    label = { Text("Apellido") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = firstName,
                    onValueChange = { firstName = it },
                    label = { Text("Nombre") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = boardingPoint,
                    onValueChange = { boardingPoint = it },
                    label = { Text("Punto de embarque") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Changing only the last name or first name keeps identityOf equal, so this notice
                // appears only when the type or number changes what identityOf returns.
                if (identityChanged) {
                    Text(
                        text = "Estas cambiando el documento, que es lo que identifica a la persona. Su historial de viajes la sigue.",
                        color = peopleGold,
                        fontSize = 12.sp,
                    )
                }
            }
        },
    )
}

/**
 * Clickable summary card for one person: name and document on the left, trip count on the right,
 * and the accentSoft background when it is the selected row.
 */
@Composable
internal fun PersonRow(
    person: Person,
    tripCount: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) Rutacash.colors.accentSoft else Rutacash.colors.surface,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // A blank full name shows "Sin nombre"; long names are cut to one line with an
                // ellipsis.
                Text(
                    text = person.fullName.ifBlank { "Sin nombre" },
                    color = peopleNavy,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = "${person.documentType.label} ${person.documentNumber}",
                    color = peopleNavy.copy(alpha = 0.72f),
                    fontSize = 13.sp,
                )
            }
            // Sin viajes, el número se muestra atenuado.
            Text(
                text = "$tripCount",
                color = if (tripCount == 0) peopleNavy.copy(alpha = 0.35f) else peopleNavy,
                fontSize = 26.sp,
                fontFamily = RutacashFonts.display,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Expanded detail for the selected person on the dark panel color: header with a close button, the
 * trip count from the history, and the manage buttons. Its callbacks only set ids or clear the
 * selection in PeopleScreen, which opens the dialogs.
 */
@Composable
internal fun PersonHistoryCard(
    history: PersonHistory,
    canManage: Boolean,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onClose: () -> Unit,
) {
    // The panel is dark in both themes: its texts and buttons are white.
    val onPanel = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.panel),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = history.person.fullName.ifBlank { "Sin nombre" },
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "${history.person.documentType.label} ${history.person.documentNumber}",
                        color = Color.White.copy(alpha = 0.72f),
                        fontSize = 13.sp,
                    )
                }
                OutlinedButton(onClick = onClose, shape = RutacashShapes.button, colors = onPanel) { Text("Cerrar") }
            }
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The number and its word agree: 1 shows "1 viaje", 0 or 2 show "viajes".
                Text(
                    text = "${history.tripCount}",
                    color = Color.White,
                    fontSize = 46.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = if (history.tripCount == 1) "viaje" else "viajes",
                    color = Color.White.copy(alpha = 0.72f),
                    fontSize = 15.sp,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            // With canManage false the card shows no edit or remove buttons; in PeopleScreen this
            // flag uses the same policy check as the screen gate.
            if (canManage) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedButton(
                        onClick = onEdit,
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button,
                        colors = onPanel,
                    ) { Text("Corregir datos") }
                    OutlinedButton(
                        onClick = onRemove,
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button,
                        colors = onPanel,
                    ) { Text("Eliminar del padrón") }
                }
            }
        }
    }
}

/**
 * hasPeople true means the roster has records but the search matched none, so the card suggests
 * other search terms; false means the roster itself is empty.
 */
@Composable
private fun EmptyPeopleCard(hasPeople: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = if (hasPeople) "Ninguna ficha coincide" else "El padrón todavía está vacío",
                color = peopleNavy,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = if (hasPeople) {
                    "Probá con el apellido o con el número de documento."
                } else {
                    "Se va a llenar solo a medida que cargues pasajeros con documento."
                },
                color = peopleNavy.copy(alpha = 0.7f),
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Shown instead of the roster to roles that fail TripAccessPolicy.isStructuralEditor; its only
 * action is onBack.
 */
@Composable
private fun PeopleDeniedScreen(onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(peopleBackground).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Padrón no autorizado",
            color = peopleNavy,
            fontSize = 21.sp,
            fontFamily = RutacashFonts.display,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "El padrón reúne datos y deudas de todos los viajes, así que sólo lo ven el Gerente y el Administrador.",
            color = peopleOrange,
        )
        OutlinedButton(onClick = onBack, shape = RutacashShapes.button) { Text("Volver") }
    }
}
