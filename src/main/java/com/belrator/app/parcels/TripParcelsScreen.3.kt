/*
 * Shows one trip's parcels: a header line, an optional error card, and then either the parcel form
 * or the totals, actions and parcel rows. The four remembered state values live here and are
 * passed down as values plus setter callbacks, so the form and every row share them. Saving always
 * goes through onSaveParcel, which returns an error message or null. Only a null result triggers
 * onChanged and closes the form; otherwise the message is kept and shown in the error card.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.trips.Trip
import com.belrator.app.trips.getCoachLabel
import com.belrator.app.trips.getRoute
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

@Composable
fun TripParcelsScreen(
    trip: Trip,
    parcels: List<TripParcel>,
    roster: List<TripRosterEntry>,
    collectedByCustomer: Map<String, String?>,
    attachmentStore: AttachmentStore,
    currentRole: UserRole,
    currentDate: String,
    onSaveParcel: (TripParcel) -> String?,
    onChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // ADMIN counts as a dispatcher here, and this flag is only passed on to the parcel rows.
    val isDispatcher = currentRole == UserRole.DESPACHADOR || currentRole == UserRole.ADMIN
    val isDriver = currentRole == UserRole.CONDUCTOR
    // Only non-drivers may edit, and only while the trip is unreconciled and not completed.
    val needsReconciliation = trip.needsReconciliation ?: false
    // With needsReconciliation null, a DESPACHADOR on a trip whose phase is not COMPLETED gets
    // true, while any CONDUCTOR gets false whatever the trip state.
    val editable = !isDriver && !needsReconciliation && trip.journeyPhase != TripJourneyPhase.COMPLETED
    // When true, the form replaces everything below the header and error card, including the
    // totals, the list and the scope notice.
    var formVisible by remember { mutableStateOf(false) }
    // A single nullable id is shared by all rows, so at most one parcel id is held at a time; rows
    // read it and change it through onActionParcelIdChange.
    var actionParcelId by remember { mutableStateOf<String?>(null) }
    // Kept beside actionParcelId so the reason entered for a row action survives recomposition and
    // is read back by the rows.
    var actionReason by remember { mutableStateOf<String?>(null) }
    // Set by the form's save and by rows through onSaveError, and cleared by the dismiss button or
    // by opening the form.
    var saveError by remember { mutableStateOf<String?>(null) }

    GradientScreen(modifier = modifier) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Text(
                    "${trip.getCoachLabel()} · ${trip.getRoute()} · ${trip.date}",
                    color = Rutacash.colors.inkSoft,
                    fontSize = 13.sp,
                )
            }

            // Placed before the form/list branch, so a non-null message shows in both modes.
            saveError?.let { message ->
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.dangerSoft),
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(
                                message,
                                color = Rutacash.colors.danger,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // Dismissing only clears the message and leaves the form open or
                            // closed as it was.
                            OutlinedButton(
                                onClick = { saveError = null },
                                shape = RutacashShapes.button,
                            ) { Text("Entendido") }
                        }
                    }
                }
            }

            if (formVisible) {
                item {
                    // The form is converted with the trip, date, editable and isDriver flags, then
                    // saved. A null result calls onChanged and hides the form. A message result
                    // keeps the form open and shows the error card above it.
                    ParcelFormContent(
                        roster = roster,
                        store = attachmentStore,
                        onCancel = { formVisible = false },
                        onSave = { form ->
                            val error = onSaveParcel(form.toTripParcel(trip, currentDate, editable, isDriver))
                            if (error == null) onChanged()
                            saveError = error
                            formVisible = error != null
                        },
                    )
                }
            } else {
                item {
                    // Totals are built from the full parcels list, so they also appear when the
                    // list is empty.
                    ParcelTotalsCard(parcels)
                }

                // Dispatch action for editors, hint for drivers.
                if (editable) {
                    item {
                        // The old error is cleared first so that a failure from an earlier save
                        // does not sit above a freshly opened form.
                        PrimaryActionButton(
                            text = "+  Cargar un bulto",
                            onClick = {
                                saveError = null
                                formVisible = true
                            },
                        )
                    }
                } else if (isDriver) {
                    // Non-drivers who cannot edit, because of a pending reconciliation or a
                    // completed trip, get neither the button nor this hint.
                    item {
                        Text(
                            "Despacho guiado: el despachador registra los bultos. Pase listo para llevar (RC-03).",
                            style = Rutacash.type.caption,
                            color = Rutacash.colors.inkMuted,
                        )
                    }
                }

                if (parcels.isEmpty()) {
                    item {
                        EmptyHint(
                            title = "Sin bultos en el bus",
                            body = "Cuando se cargue un encomienda U carga, aparecerá acá (RC-01/02).",
                        )
                    }
                } else {
                    // Keying by id keeps each row's composition tied to its parcel across list
                    // changes; ids must be unique, because LazyColumn rejects duplicate keys.
                    items(parcels, key = { it.id }) { parcel ->
                        parcelTripRow(
                            parcel = parcel,
                            editable = editable,
                            isDriver = isDriver,
                            isDispatcher = isDispatcher,
                            currentDate = currentDate,
                            needsReconciliation = needsReconciliation,
                            onSaveError = { saveError = it },
                            actionParcelId = actionParcelId,
                            onActionParcelIdChange = { actionParcelId = it },
                            collected = collectedByCustomer,
                            attachmentStore = attachmentStore,
                            actionReason = actionReason,
                            onActionReasonChange = { actionReason = it },
                            onSave = onSaveParcel,
                            currentRole = currentRole,
                            onChanged = onChanged,
                        )
                    }
                }

                // Permanent scope notice.
                item {
                    // This shows in every non-form state, after the rows or after the empty hint.
                    Text(
                        "La liquidación, las comisiones y la conciliación de bultos se difieren a Fase 4E (RC-future-payments).",
                        style = Rutacash.type.caption,
                        color = Rutacash.colors.inkFaint,
                    )
                }
            }
        }
    }
}
