/*
 * Turns a multi-seat pick into a sale that starts on the first picked seat. It leaves multi-pick
 * mode and moves the deck selection to that seat's deck. It then passes all the sale form states
 * to selectSeat, the single-seat entry point. After that call it overwrites a few of those states,
 * so the form opens on the passenger step in sale mode and is flagged as a multi-seat sale when
 * more than one seat was picked. The constructor carries every piece of screen state the flow
 * needs, and the action mutates them in place and returns nothing.
 */
package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState
import com.belrator.app.seatmap.dni.ScannedId

/**
 * Ends multi-seat picking and starts the sale on the first picked seat.
 */
internal class StartSingleSeatSaleAction(
    val picked: List<SeatAssignmentKey>,
    val multiPickingState: MutableState<Boolean>,
    val selectedDeckState: MutableState<String>,
    val canSeePassengerData: Boolean,
    val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    val selectedDeckEnum: SelectedDeck,
    val viewedLeg: JourneyLeg,
    val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    val relocating: SeatRelocation?,
    val selectedSeatState: MutableState<Int?>,
    val collectingKeyState: MutableState<SeatAssignmentKey?>,
    val scannedIdState: MutableState<ScannedId?>,
    val isEditingSelectedSeatState: MutableState<Boolean>,
    val saleStepNameState: MutableState<String>,
    val multiSaleState: MutableState<Boolean>,
    val multiPaysNowInputState: MutableState<String>,
    val autoLastNameState: MutableState<String>,
    val autoFirstNameState: MutableState<String>,
    val autoPhoneState: MutableState<String>,
    val invalidFieldsState: MutableState<Set<PassengerFormField>>,
    val seatConflictMessageState: MutableState<String?>,
    val paymentNoticeState: MutableState<String?>,
    val isConfirmingReleaseState: MutableState<Boolean>,
    val releaseErrorMessageState: MutableState<String?>,
    val releaseReasonInputState: MutableState<String>,
    val lastNameInputState: MutableState<String>,
    val firstNameInputState: MutableState<String>,
    val documentTypeInputState: MutableState<PassengerDocumentType>,
    val documentNumberInputState: MutableState<String>,
    val boardingPointInputState: MutableState<String>,
    val journeyInputState: MutableState<String>,
    val kindInputState: MutableState<String>,
    val responsibleAdultInputState: MutableState<String>,
    val lapMinorsInputState: MutableState<List<LapMinor>>,
    val farePriceInputState: MutableState<String>,
    val advanceInputState: MutableState<String>,
    val paymentMethodInputState: MutableState<PaymentMethod>,
    val paymentReferenceInputState: MutableState<String>,
    val phoneInputState: MutableState<String>,
    val alightingPointInputState: MutableState<String>,
    val paymentReceiptInputState: MutableState<String>,
    val savedReceiptIdState: MutableState<String?>,
    val selectedInternalState: MutableState<String>,
    val salePurposeNameState: MutableState<String?>,
) : () -> Unit {
    // Order matters here. selectSeat runs before the last four assignments, so any value it writes
    // to multiSale, salePurposeName, saleStepName or invalidFields is replaced by the values set
    // below.
    override fun invoke() {
        // picked must not be empty, because first() throws NoSuchElementException on an empty
        // list. The list order decides which seat opens the form; for example, picked seats 12, 14
        // and 15 open seat 12.
        val key = picked.first()
        // Multi-pick mode is switched off before selectSeat runs, so that call starts from
        // single-seat mode.
        multiPickingState.value = false
        // The deck is stored by its enum name, so the map shows the deck holding the seat whose
        // form opens. selectSeat also receives key.deck as its deck.
        selectedDeckState.value = key.deck.name
        // Reuse the single-seat flow for the first picked seat.
        selectSeat(
            canSeePassengerData = canSeePassengerData,
            passengerRoster = passengerRoster,
            selectedDeck = key.deck,
            viewedLeg = viewedLeg,
            reservationRoster = reservationRoster,
            relocating = relocating,
            selectedSeat = selectedSeatState,
            collectingKey = collectingKeyState,
            scannedId = scannedIdState,
            isEditingSelectedSeat = isEditingSelectedSeatState,
            saleStepName = saleStepNameState,
            multiSale = multiSaleState,
            multiPaysNowInput = multiPaysNowInputState,
            autoLastName = autoLastNameState,
            autoFirstName = autoFirstNameState,
            autoPhone = autoPhoneState,
            invalidFields = invalidFieldsState,
            seatConflictMessage = seatConflictMessageState,
            paymentNotice = paymentNoticeState,
            isConfirmingRelease = isConfirmingReleaseState,
            releaseErrorMessage = releaseErrorMessageState,
            releaseReasonInput = releaseReasonInputState,
            lastNameInput = lastNameInputState,
            firstNameInput = firstNameInputState,
            documentTypeInput = documentTypeInputState,
            documentNumberInput = documentNumberInputState,
            boardingPointInput = boardingPointInputState,
            journeyInput = journeyInputState,
            kindInput = kindInputState,
            responsibleAdultInput = responsibleAdultInputState,
            lapMinorsInput = lapMinorsInputState,
            farePriceInput = farePriceInputState,
            advanceInput = advanceInputState,
            paymentMethodInput = paymentMethodInputState,
            paymentReferenceInput = paymentReferenceInputState,
            phoneInput = phoneInputState,
            alightingPointInput = alightingPointInputState,
            paymentReceiptInput = paymentReceiptInputState,
            savedReceiptId = savedReceiptIdState,
            selectedInternal = selectedInternalState,
            seat = key.seatNumber,
        )
        // This flag is set after selectSeat so that it sticks. Picking three seats gives true, and
        // picking one seat gives false, so a one-seat pick behaves as a plain single sale.
        multiSaleState.value = picked.size > 1
        // The purpose is stored by enum name and forced to SALE, whatever selectSeat chose for it.
        salePurposeNameState.value = SalePurpose.SALE.name
        // The step is forced to PASSENGER, so the form opens on passenger entry for the first
        // picked seat.
        saleStepNameState.value = SaleStep.PASSENGER.name
        // Clearing the set removes leftover validation markers, so the new form starts with no
        // field flagged as invalid.
        invalidFieldsState.value = emptySet()
    }
}
