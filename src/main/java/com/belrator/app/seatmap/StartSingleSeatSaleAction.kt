package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState
import com.belrator.app.seatmap.dni.ScannedId

/**
 * Ends multi-seat picking and starts the sale on the first picked seat.
 */
internal class StartSingleSeatSaleAction(
    val picked: List<SeatAssignmentKey>,
    val multiPickingDelegate: MutableState<Boolean>,
    val selectedDeckDelegate: MutableState<String>,
    val canSeePassengerData: Boolean,
    val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    val selectedDeckEnum: SelectedDeck,
    val viewedLeg: JourneyLeg,
    val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    val relocating: SeatRelocation?,
    val selectedSeatDelegate: MutableState<Int?>,
    val collectingKeyDelegate: MutableState<SeatAssignmentKey?>,
    val scannedIdDelegate: MutableState<ScannedId?>,
    val isEditingSelectedSeatDelegate: MutableState<Boolean>,
    val saleStepNameDelegate: MutableState<String>,
    val multiSaleDelegate: MutableState<Boolean>,
    val multiPaysNowInputDelegate: MutableState<String>,
    val autoLastNameDelegate: MutableState<String>,
    val autoFirstNameDelegate: MutableState<String>,
    val autoPhoneDelegate: MutableState<String>,
    val invalidFieldsDelegate: MutableState<Set<PassengerFormField>>,
    val seatConflictMessageDelegate: MutableState<String?>,
    val paymentNoticeDelegate: MutableState<String?>,
    val isConfirmingReleaseDelegate: MutableState<Boolean>,
    val releaseErrorMessageDelegate: MutableState<String?>,
    val releaseReasonInputDelegate: MutableState<String>,
    val lastNameInputDelegate: MutableState<String>,
    val firstNameInputDelegate: MutableState<String>,
    val documentTypeInputDelegate: MutableState<PassengerDocumentType>,
    val documentNumberInputDelegate: MutableState<String>,
    val boardingPointInputDelegate: MutableState<String>,
    val journeyInputDelegate: MutableState<String>,
    val kindInputDelegate: MutableState<String>,
    val responsibleAdultInputDelegate: MutableState<String>,
    val lapMinorsInputDelegate: MutableState<List<LapMinor>>,
    val farePriceInputDelegate: MutableState<String>,
    val advanceInputDelegate: MutableState<String>,
    val paymentMethodInputDelegate: MutableState<PaymentMethod>,
    val paymentReferenceInputDelegate: MutableState<String>,
    val phoneInputDelegate: MutableState<String>,
    val alightingPointInputDelegate: MutableState<String>,
    val paymentReceiptInputDelegate: MutableState<String>,
    val savedReceiptIdDelegate: MutableState<String?>,
    val selectedInternalDelegate: MutableState<String>,
    val salePurposeNameDelegate: MutableState<String?>,
) : () -> Unit {
    // Seats after the first are not selected here; only the multiSale flag records that there were
    // more.
    override fun invoke() {
        // picked must not be empty, since first() throws NoSuchElementException otherwise. Only
        // this seat is passed to selectSeat.
        val key = picked.first()
        // Picking mode ends here because the sale now continues in the single-seat form.
        multiPickingDelegate.value = false
        // The selected deck name comes from the seat key, so it matches the seat being sold.
        selectedDeckDelegate.value = key.deck.name
        // Reuse the single-seat flow for the first picked seat.
        selectSeat(
            canSeePassengerData = canSeePassengerData,
            passengerRoster = passengerRoster,
            selectedDeck = key.deck,
            viewedLeg = viewedLeg,
            reservationRoster = reservationRoster,
            relocating = relocating,
            selectedSeat = selectedSeatDelegate,
            collectingKey = collectingKeyDelegate,
            scannedId = scannedIdDelegate,
            isEditingSelectedSeat = isEditingSelectedSeatDelegate,
            saleStepName = saleStepNameDelegate,
            multiSale = multiSaleDelegate,
            multiPaysNowInput = multiPaysNowInputDelegate,
            autoLastName = autoLastNameDelegate,
            autoFirstName = autoFirstNameDelegate,
            autoPhone = autoPhoneDelegate,
            invalidFields = invalidFieldsDelegate,
            seatConflictMessage = seatConflictMessageDelegate,
            paymentNotice = paymentNoticeDelegate,
            isConfirmingRelease = isConfirmingReleaseDelegate,
            releaseErrorMessage = releaseErrorMessageDelegate,
            releaseReasonInput = releaseReasonInputDelegate,
            lastNameInput = lastNameInputDelegate,
            firstNameInput = firstNameInputDelegate,
            documentTypeInput = documentTypeInputDelegate,
            documentNumberInput = documentNumberInputDelegate,
            boardingPointInput = boardingPointInputDelegate,
            journeyInput = journeyInputDelegate,
            kindInput = kindInputDelegate,
            responsibleAdultInput = responsibleAdultInputDelegate,
            lapMinorsInput = lapMinorsInputDelegate,
            farePriceInput = farePriceInputDelegate,
            advanceInput = advanceInputDelegate,
            paymentMethodInput = paymentMethodInputDelegate,
            paymentReferenceInput = paymentReferenceInputDelegate,
            phoneInput = phoneInputDelegate,
            alightingPointInput = alightingPointInputDelegate,
            paymentReceiptInput = paymentReceiptInputDelegate,
            savedReceiptId = savedReceiptIdDelegate,
            selectedInternal = selectedInternalDelegate,
            seat = key.seatNumber,
        )
        // These writes come after selectSeat, so their values replace anything it set on the same
        // states. multiSale is true only for two or more seats: 3 picked gives true, 1 gives
        // false.
        multiSaleDelegate.value = picked.size > 1
        // The purpose is always SALE here, whatever the seat held before, and the form opens at
        // the passenger step.
        salePurposeNameDelegate.value = "SALE"
        saleStepNameDelegate.value = "PASSENGER"
        // Cleared last so no validation marks from earlier input show on the new form.
        invalidFieldsDelegate.value = emptySet()
    }
}
