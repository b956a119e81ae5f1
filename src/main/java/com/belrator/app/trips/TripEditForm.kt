/*
 * Edits a new or existing trip with a form whose fields are strings in saveable state, seeded from
 * session.trip. Nothing is applied while typing. Save parses the dates and time, shows the first
 * problem found, and only on success builds TripChanges. It then runs them through
 * TripEditor.update, anchors the coach with CoachResolver, applies the coach and one-way locks,
 * and passes the result to onSave. FormField is the shared single-line field, with optional digit
 * filtering and a numeric keyboard.
 */
package com.belrator.app.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.fleet.Coach
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.fleet.CoachResolver
import com.belrator.app.layout.SectionLabel
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Formulario de un viaje nuevo (borrador) o existente. Al guardar aplica los valores con
 * [TripEditor], ancla el coche elegido y respeta los bloqueos de coche y de solo ida; [onSave]
 * recibe el viaje que queda.
 */
@Composable
internal fun TripEditForm(
    session: TripEditingSession,
    coaches: List<Coach>,
    hasMovements: Boolean,
    usesReturn: Boolean,
    onCancel: () -> Unit,
    onSave: (Trip) -> Unit,
) {
    val trip = session.trip
    // Each field is held as text seeded from the trip and kept across configuration changes.
    // Values are only parsed when Save is pressed.
    val dateText = rememberSaveable { mutableStateOf(trip.date) }
    val returnText = rememberSaveable { mutableStateOf(TripCalendar.format(TripCalendar.rangeOf(trip).returnDate)) }
    val oneWay = rememberSaveable { mutableStateOf(trip.oneWay) }
    val timeDigits = rememberSaveable { mutableStateOf(TripTimeInput.digitsOf(trip.time)) }
    val origin = rememberSaveable { mutableStateOf(trip.origin) }
    val destination = rememberSaveable { mutableStateOf(trip.destination) }
    val internalNumber = rememberSaveable { mutableStateOf(trip.internalNumber) }
    val coachId = rememberSaveable { mutableStateOf(trip.coachId) }
    val coordinator = rememberSaveable { mutableStateOf(trip.coordinator) }
    val contractor = rememberSaveable { mutableStateOf(trip.contractor) }
    // Amounts of 0 or less start as an empty field rather than "0". On save, an empty or
    // non-numeric field becomes 0 through toLongOrNull.
    val total = rememberSaveable { mutableStateOf(trip.contract.totalAmount.takeIf { it > 0 }?.toString().orEmpty()) }
    val advance = rememberSaveable { mutableStateOf(trip.contract.advanceAmount.takeIf { it > 0 }?.toString().orEmpty()) }
    // The error is kept with plain remember, so it is not restored after a configuration change.
    // Each save overwrites it.
    val error = remember { mutableStateOf<String?>(null) }
    val selectable = CoachRegistry.selectable(coaches)
    val coachNames = LocalCoachNames.current

    val save = {
        val departure = runCatching { TripCalendar.parse(dateText.value.trim()) }.getOrNull()
        val back = runCatching { TripCalendar.parse(returnText.value.trim()) }.getOrNull()
        val range = if (departure != null && back != null) runCatching { TripDateRange(departure, back) } else null
        val time = TripTimeInput.timeOf(timeDigits.value)
        error.value = when {
            // The checks run in order and the first match wins: departure date, then return date,
            // then the range, then the time.
            departure == null -> "Revisá la fecha de salida: tiene que ser DD/MM/AAAA."
            back == null -> "Revisá la fecha de regreso: tiene que ser DD/MM/AAAA."
            // Building TripDateRange is wrapped in runCatching, so the message of whatever it
            // throws becomes the error shown to the user.
            range?.isFailure == true -> range.exceptionOrNull()?.message
            // An empty time is accepted. The time is validated only when digits were entered.
            time.isNotEmpty() && !TripTimeValidator.isValid(time) -> "Revisá la hora de salida: tiene que ser HH:MM."
            else -> null
        }
        val days = range?.getOrNull()?.durationDays
        if (error.value == null && departure != null && days != null) {
            // The update runs only with no error and a valid range, taking durationDays from that
            // range.
            val edited = TripEditor.update(
                trip,
                TripChanges(
                    date = TripCalendar.format(departure),
                    origin = origin.value.trim(),
                    destination = destination.value.trim(),
                    durationDays = days,
                    contractor = contractor.value.trim(),
                    totalAmount = total.value.toLongOrNull() ?: 0L,
                    advanceAmount = advance.value.toLongOrNull() ?: 0L,
                    internalNumber = internalNumber.value,
                    coachId = coachId.value,
                    departureTime = time,
                    coordinator = coordinator.value.trim(),
                    oneWay = oneWay.value,
                ),
            )
            // New trips are anchored from scratch. Existing trips are re-anchored with both the
            // original and the edited trip.
            val anchored = if (session.isNew) CoachResolver.anchor(edited, coaches)
            else CoachResolver.reanchor(trip, edited, coaches)
            // The coach lock is applied to the anchored trip first, then the one-way lock to that
            // result. Each step also receives the original trip.
            onSave(
                TripOneWayLock.keepReturnIfUsed(
                    trip,
                    TripCoachLock.keepCoachIfLocked(trip, anchored, hasMovements),
                    usesReturn,
                ),
            )
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                if (session.isNew) "Viaje nuevo" else "Editar viaje",
                color = tripNavy,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
        }
        item { FormField(dateText, ComposableSingletonsTripsScreenKt.`lambda-22`) }
        item {
            // The second date's label reads arrival for a one-way trip and return otherwise, but
            // it edits the same returnText in both cases.
            FormField(returnText, {
                Text(if (oneWay.value) "Fecha de llegada (DD/MM/AAAA)" else "Fecha de regreso (DD/MM/AAAA)")
            })
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = oneWay.value, onCheckedChange = { oneWay.value = it })
                Text("Solo ida", color = tripNavy, fontSize = 15.sp)
            }
        }
        // The warning appears only while an existing round trip is being switched to one-way and
        // its return is in use.
        if (oneWay.value && usesReturn && !trip.oneWay) {
            item { Text(TripOneWayLock.LOCKED_MESSAGE, color = tripOrange, fontSize = 13.sp) }
        }
        item {
            // The state keeps only the digits through digitsOf. TripTimeVisualTransformation
            // handles how they are displayed, and the keyboard is numeric.
            FormField(
                timeDigits,
                ComposableSingletonsTripsScreenKt.`lambda-23`,
                digits = true,
                transformation = TripTimeVisualTransformation(),
                filter = TripTimeInput::digitsOf,
            )
        }
        item { FormField(origin, ComposableSingletonsTripsScreenKt.`lambda-24`) }
        item { FormField(destination, ComposableSingletonsTripsScreenKt.`lambda-25`) }
        item { SectionLabel("Coche") }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each selectable coach is built by its index. The item content receives
                // hasMovements and the internalNumber and coachId states, so a pick writes
                // straight into them.
                items(
                    selectable.size,
                    contentType = TripEditFormItemContentType(TripEditFormNullKey, selectable),
                ) { index ->
                    TripEditFormItemContent(selectable, hasMovements, internalNumber, coachId, coachNames)(this, index)
                }
            }
        }
        if (hasMovements) {
            // When the trip has movements, the lock message is shown under the coach list.
            item { Text(TripCoachLock.LOCKED_MESSAGE, color = tripOrange, fontSize = 13.sp) }
        }
        item { FormField(coordinator, ComposableSingletonsTripsScreenKt.`lambda-26`) }
        item { FormField(contractor, ComposableSingletonsTripsScreenKt.`lambda-27`) }
        item { FormField(total, ComposableSingletonsTripsScreenKt.`lambda-28`, digits = true) }
        item { FormField(advance, ComposableSingletonsTripsScreenKt.`lambda-29`, digits = true) }
        // The first validation error is shown right above the buttons, in the danger color.
        error.value?.let { message ->
            item { Text(message, color = Rutacash.colors.danger, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = save,
                    modifier = Modifier.weight(1f),
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-30`,
                )
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                    shape = RutacashShapes.button,
                    content = ComposableSingletonsTripsScreenKt.`lambda-31`,
                )
            }
        }
    }
}

/**
 * The filter runs on every change, so the state only ever holds filtered text. The default filter
 * keeps digits only when digits is true, and passes text through unchanged otherwise.
 */
@Composable
private fun FormField(
    state: MutableState<String>,
    label: @Composable () -> Unit,
    digits: Boolean = false,
    transformation: VisualTransformation = VisualTransformation.None,
    filter: (String) -> String = { if (digits) it.filter(Char::isDigit) else it },
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = filter(it) },
        modifier = Modifier.fillMaxWidth(),
        label = label,
        singleLine = true,
        visualTransformation = transformation,
        keyboardOptions = if (digits) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
    )
}
