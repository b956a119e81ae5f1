/*
 * Renders the controls for selling several seats to one buyer: an instruction line that lists the
 * seats picked so far, a button that toggles multi-seat picking, and a button that starts the sale
 * for the picked seats. The class holds MutableState holders and a few plain values from its
 * caller, and its invoke builds the UI from them on each composition. Clicks go to action objects
 * created inside remember. Those objects receive the state holders themselves, so the picker and
 * the sale flow change the same state this screen was given.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.seatmap.dni.ScannedId
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Bundles every value the multi-seat controls need, so the call site passes one object. Most
 * fields are MutableState holders owned by the caller. The actions write through them, and Compose
 * then recomposes wherever those values are read. canSeePassengerData, the rosters,
 * selectedDeckEnum, viewedLeg and relocating are plain snapshots taken when the instance is built.
 */
internal class SeatActionsColumnContent(
    private val picked: List<SeatAssignmentKey>,
    private val multiPickingState: MutableState<Boolean>,
    private val multiSeatsState: MutableState<List<String>>,
    private val selectedDeckState: MutableState<String>,
    private val selectedSeatState: MutableState<Int?>,
    private val isEditingSelectedSeatState: MutableState<Boolean>,
    private val saleStepNameState: MutableState<String>,
    private val multiSaleState: MutableState<Boolean>,
    private val multiPaysNowInputState: MutableState<String>,
    private val autoLastNameState: MutableState<String>,
    private val autoFirstNameState: MutableState<String>,
    private val autoPhoneState: MutableState<String>,
    private val seatConflictMessageState: MutableState<String?>,
    private val isConfirmingReleaseState: MutableState<Boolean>,
    private val releaseErrorMessageState: MutableState<String?>,
    private val releaseReasonInputState: MutableState<String>,
    private val lastNameInputState: MutableState<String>,
    private val firstNameInputState: MutableState<String>,
    private val documentTypeInputState: MutableState<PassengerDocumentType>,
    private val documentNumberInputState: MutableState<String>,
    private val boardingPointInputState: MutableState<String>,
    private val journeyInputState: MutableState<String>,
    private val kindInputState: MutableState<String>,
    private val responsibleAdultInputState: MutableState<String>,
    private val lapMinorsInputState: MutableState<List<LapMinor>>,
    private val farePriceInputState: MutableState<String>,
    private val advanceInputState: MutableState<String>,
    private val paymentMethodInputState: MutableState<PaymentMethod>,
    private val paymentReferenceInputState: MutableState<String>,
    private val phoneInputState: MutableState<String>,
    private val alightingPointInputState: MutableState<String>,
    private val paymentReceiptInputState: MutableState<String>,
    private val savedReceiptIdState: MutableState<String?>,
    private val canSeePassengerData: Boolean,
    private val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    private val selectedInternalState: MutableState<String>,
    private val selectedDeckEnum: SelectedDeck,
    private val viewedLeg: JourneyLeg,
    private val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    private val relocating: SeatRelocation?,
    private val salePurposeNameState: MutableState<String?>,
    private val collectingKeyState: MutableState<SeatAssignmentKey?>,
    private val scannedIdState: MutableState<ScannedId?>,
    private val invalidFieldsState: MutableState<Set<PassengerFormField>>,
    private val paymentNoticeState: MutableState<String?>,
) {
    // Declared as operator invoke so an instance is called like a composable function. It emits a
    // Column with 12dp padding and 8dp gaps, holding first the text and then the button row.
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The suffix is added only when at least one seat is picked. With an empty list the
            // text ends after the instructions. Otherwise it appends the seat list formatted by
            // SeatPurchase.seatList and a closing period.
            Text(
                text = "Vender a una sola persona: toc\u00e1 cada asiento libre que compra. Para sacar uno, tocalo otra vez." +
                    (if (picked.isEmpty()) "" else " Elegidos: " + SeatPurchase.seatList(picked) + "."),
                color = MapNavy,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Weights 1 and 1.4 split the width left after the 8dp gap. The toggle gets 1/2.4,
            // about 42%, and the confirm button gets 1.4/2.4, about 58%. For example, 248dp of row
            // width leaves 240dp, split into 100dp and 140dp.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = remember(multiPickingState, multiSeatsState) {
                        ToggleMultiPickAction(multiPickingState, multiSeatsState)
                    },
                    modifier = Modifier.weight(1f),
                    shape = RutacashShapes.button,
                    content = { ToggleMultiPickLabel() },
                )
                // The confirm action is rebuilt only when one of these inputs changes.
                val confirmAction = remember(
                    picked,
                    multiPickingState,
                    selectedDeckState,
                    selectedSeatState,
                    isEditingSelectedSeatState,
                    saleStepNameState,
                    multiSaleState,
                    multiPaysNowInputState,
                    autoLastNameState,
                    autoFirstNameState,
                    autoPhoneState,
                    seatConflictMessageState,
                    isConfirmingReleaseState,
                    releaseErrorMessageState,
                    releaseReasonInputState,
                    lastNameInputState,
                    firstNameInputState,
                    documentTypeInputState,
                    documentNumberInputState,
                    boardingPointInputState,
                    journeyInputState,
                    kindInputState,
                    responsibleAdultInputState,
                    lapMinorsInputState,
                    farePriceInputState,
                    advanceInputState,
                    paymentMethodInputState,
                    paymentReferenceInputState,
                    phoneInputState,
                    alightingPointInputState,
                    paymentReceiptInputState,
                    savedReceiptIdState,
                    canSeePassengerData,
                    passengerRoster,
                    selectedInternalState,
                    selectedDeckEnum,
                    viewedLeg,
                    reservationRoster,
                    relocating,
                    salePurposeNameState,
                ) {
                    // Receives the holders rather than their current values, so when clicked it
                    // can read and update the latest state, including the form inputs, payment
                    // fields and release fields. Plain values such as picked, the rosters,
                    // viewedLeg and relocating are captured as they were when this remember block
                    // last ran. That is why they appear among the keys: a new picked list produces
                    // a new action carrying it.
                    StartSingleSeatSaleAction(
                        picked,
                        multiPickingState,
                        selectedDeckState,
                        canSeePassengerData,
                        passengerRoster,
                        selectedDeckEnum,
                        viewedLeg,
                        reservationRoster,
                        relocating,
                        selectedSeatState,
                        collectingKeyState,
                        scannedIdState,
                        isEditingSelectedSeatState,
                        saleStepNameState,
                        multiSaleState,
                        multiPaysNowInputState,
                        autoLastNameState,
                        autoFirstNameState,
                        autoPhoneState,
                        invalidFieldsState,
                        seatConflictMessageState,
                        paymentNoticeState,
                        isConfirmingReleaseState,
                        releaseErrorMessageState,
                        releaseReasonInputState,
                        lastNameInputState,
                        firstNameInputState,
                        documentTypeInputState,
                        documentNumberInputState,
                        boardingPointInputState,
                        journeyInputState,
                        kindInputState,
                        responsibleAdultInputState,
                        lapMinorsInputState,
                        farePriceInputState,
                        advanceInputState,
                        paymentMethodInputState,
                        paymentReferenceInputState,
                        phoneInputState,
                        alightingPointInputState,
                        paymentReceiptInputState,
                        savedReceiptIdState,
                        selectedInternalState,
                        salePurposeNameState
                    )
                }
                // Disabled while no seat is picked, so the sale action is never started from this
                // button with an empty selection. The label is built from picked and then invoked
                // with the RowScope receiver of the button's content lambda, so it lays out inside
                // the button's row.
                Button(
                    onClick = confirmAction,
                    modifier = Modifier.weight(1.4f),
                    enabled = picked.isNotEmpty(),
                    shape = RutacashShapes.button,
                    content = { ContinueButtonLabel(picked)(this) },
                )
            }
        }
    }
}
