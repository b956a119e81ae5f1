/*
 * Turns a deck toggle click into state changes: it writes the chosen deck's enum name into a
 * shared string state and then calls the seat selection routine with no seat. The rosters,
 * relocation, leg, deck enum and data-visibility flag are captured when the object is built. Every
 * form, payment, scan and release field is a MutableState shared with the screen, so selectSeat
 * works on the same holders the UI shows. A later change to the captured plain values is seen only
 * by an instance built after it.
 */
package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState
import com.belrator.app.seatmap.dni.ScannedId

// Deck toggle selection: index 0 is the upper deck, any other the lower one; then runs seat selection again with no seat.
internal class DeckSelection(
    private val selectedDeck: MutableState<String>,
    private val canSeePassengerData: Boolean,
    private val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    private val selectedDeckEnum: SelectedDeck,
    private val viewedLeg: JourneyLeg,
    private val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    private val relocating: SeatRelocation?,
    private val selectedSeat: MutableState<Int?>,
    private val collectingKey: MutableState<SeatAssignmentKey?>,
    private val scannedId: MutableState<ScannedId?>,
    private val isEditingSelectedSeat: MutableState<Boolean>,
    private val saleStepName: MutableState<String>,
    private val multiSale: MutableState<Boolean>,
    private val multiPaysNowInput: MutableState<String>,
    private val autoLastName: MutableState<String>,
    private val autoFirstName: MutableState<String>,
    private val autoPhone: MutableState<String>,
    private val invalidFields: MutableState<Set<PassengerFormField>>,
    private val seatConflictMessage: MutableState<String?>,
    private val paymentNotice: MutableState<String?>,
    private val isConfirmingRelease: MutableState<Boolean>,
    private val releaseErrorMessage: MutableState<String?>,
    private val releaseReasonInput: MutableState<String>,
    private val lastNameInput: MutableState<String>,
    private val firstNameInput: MutableState<String>,
    private val documentTypeInput: MutableState<PassengerDocumentType>,
    private val documentNumberInput: MutableState<String>,
    private val boardingPointInput: MutableState<String>,
    private val journeyInput: MutableState<String>,
    private val kindInput: MutableState<String>,
    private val responsibleAdultInput: MutableState<String>,
    private val lapMinorsInput: MutableState<List<LapMinor>>,
    private val farePriceInput: MutableState<String>,
    private val advanceInput: MutableState<String>,
    private val paymentMethodInput: MutableState<PaymentMethod>,
    private val paymentReferenceInput: MutableState<String>,
    private val phoneInput: MutableState<String>,
    private val alightingPointInput: MutableState<String>,
    private val paymentReceiptInput: MutableState<String>,
    private val savedReceiptId: MutableState<String?>,
    private val selectedInternal: MutableState<String>,
) : (Int) -> Unit {
    // Called with the index of the toggled deck option. Because the class is an (Int) -> Unit, an
    // instance can be handed directly to anything that expects an index callback.
    override fun invoke(index: Int) {
        // Index 0 maps to UPPER and every other value, including negatives or 2, maps to LOWER, so
        // this step accepts any index without throwing. The state holds the enum's name, not the
        // enum: index 1 stores the string "LOWER".
        selectedDeck.value = (if (index == 0) SelectedDeck.UPPER else SelectedDeck.LOWER).name
        // Runs only after the deck name is stored, passing seat = null and each captured value by
        // name. Since the holders are MutableState, whatever selectSeat writes to the form,
        // payment or release fields goes into the state the screen reads when it recomposes.
        selectSeat(
            canSeePassengerData = canSeePassengerData,
            passengerRoster = passengerRoster,
            selectedDeck = selectedDeckEnum,
            viewedLeg = viewedLeg,
            reservationRoster = reservationRoster,
            relocating = relocating,
            selectedSeat = selectedSeat,
            collectingKey = collectingKey,
            scannedId = scannedId,
            isEditingSelectedSeat = isEditingSelectedSeat,
            saleStepName = saleStepName,
            multiSale = multiSale,
            multiPaysNowInput = multiPaysNowInput,
            autoLastName = autoLastName,
            autoFirstName = autoFirstName,
            autoPhone = autoPhone,
            invalidFields = invalidFields,
            seatConflictMessage = seatConflictMessage,
            paymentNotice = paymentNotice,
            isConfirmingRelease = isConfirmingRelease,
            releaseErrorMessage = releaseErrorMessage,
            releaseReasonInput = releaseReasonInput,
            lastNameInput = lastNameInput,
            firstNameInput = firstNameInput,
            documentTypeInput = documentTypeInput,
            documentNumberInput = documentNumberInput,
            boardingPointInput = boardingPointInput,
            journeyInput = journeyInput,
            kindInput = kindInput,
            responsibleAdultInput = responsibleAdultInput,
            lapMinorsInput = lapMinorsInput,
            farePriceInput = farePriceInput,
            advanceInput = advanceInput,
            paymentMethodInput = paymentMethodInput,
            paymentReferenceInput = paymentReferenceInput,
            phoneInput = phoneInput,
            alightingPointInput = alightingPointInput,
            paymentReceiptInput = paymentReceiptInput,
            savedReceiptId = savedReceiptId,
            selectedInternal = selectedInternal,
            seat = null,
        )
    }
}
