/*
 * Turns a leg tab click into state changes: it stores the chosen JourneyLeg's name in a shared
 * string state and then calls the seat selection routine with no seat. The rosters, relocation,
 * deck enum, leg and data-visibility flag are fixed when the object is built. The many form,
 * payment, scan and release fields are MutableState holders shared with the screen, so selectSeat
 * reads and writes the same instances the UI draws from. An instance sees later changes to the
 * fixed values only if it is built after them.
 */
package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState
import com.belrator.app.seatmap.dni.ScannedId

// Leg tab selection: stores the chosen leg's name, then runs seat selection again with no seat.
internal class ViewedLegSelection(
    private val viewedLegName: MutableState<String>,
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
    // Receives the clicked tab's index. Implementing (Int) -> Unit lets an instance be passed
    // straight to a tab row or any other index callback.
    override fun invoke(index: Int) {
        // The index goes straight into JourneyLeg.entries, which lists the constants in
        // declaration order. It must lie in 0 until entries.size, or an IndexOutOfBoundsException
        // is thrown before selectSeat runs. Index 0 stores the name string of the first declared
        // leg.
        viewedLegName.value = JourneyLeg.entries[index].name
        // Called only after the leg name is stored, with seat = null and each captured holder
        // passed by name. Any field selectSeat sets is written into the shared MutableState
        // objects, so the screen shows those values on its next recomposition.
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
