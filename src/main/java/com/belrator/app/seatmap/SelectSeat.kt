package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState

import com.belrator.app.seatmap.dni.ScannedId

/**
 * Selects [seat] on the shown coach and deck (null clears the selection) and puts the seat sheet
 * back to its start: no collection, scan, edit, release or message left over, the wizard at its
 * first step. The form is filled from the passenger who holds the seat on [viewedLeg] (sale first,
 * then reservation) when the actor may see passenger data; a free seat taken while relocating gets
 * the relocated passenger; anything else starts empty.
 */
@Suppress("LONG_PARAMETER_LIST")
internal fun selectSeat(
    canSeePassengerData: Boolean,
    passengerRoster: Map<SeatAssignmentKey, Passenger>,
    selectedDeck: SelectedDeck,
    viewedLeg: JourneyLeg,
    reservationRoster: Map<SeatAssignmentKey, Passenger>,
    relocating: SeatRelocation?,
    selectedSeat: MutableState<Int?>,
    collectingKey: MutableState<SeatAssignmentKey?>,
    scannedId: MutableState<ScannedId?>,
    isEditingSelectedSeat: MutableState<Boolean>,
    saleStepName: MutableState<String>,
    multiSale: MutableState<Boolean>,
    multiPaysNowInput: MutableState<String>,
    autoLastName: MutableState<String>,
    autoFirstName: MutableState<String>,
    autoPhone: MutableState<String>,
    invalidFields: MutableState<Set<PassengerFormField>>,
    seatConflictMessage: MutableState<String?>,
    paymentNotice: MutableState<String?>,
    isConfirmingRelease: MutableState<Boolean>,
    releaseErrorMessage: MutableState<String?>,
    releaseReasonInput: MutableState<String>,
    lastNameInput: MutableState<String>,
    firstNameInput: MutableState<String>,
    documentTypeInput: MutableState<PassengerDocumentType>,
    documentNumberInput: MutableState<String>,
    boardingPointInput: MutableState<String>,
    journeyInput: MutableState<String>,
    kindInput: MutableState<String>,
    responsibleAdultInput: MutableState<String>,
    lapMinorsInput: MutableState<List<LapMinor>>,
    farePriceInput: MutableState<String>,
    advanceInput: MutableState<String>,
    paymentMethodInput: MutableState<PaymentMethod>,
    paymentReferenceInput: MutableState<String>,
    phoneInput: MutableState<String>,
    alightingPointInput: MutableState<String>,
    paymentReceiptInput: MutableState<String>,
    savedReceiptId: MutableState<String?>,
    selectedInternal: MutableState<String>,
    seat: Int?,
) {
    selectedSeat.value = seat
    collectingKey.value = null
    scannedId.value = null
    isEditingSelectedSeat.value = false
    saleStepName.value = SaleStep.PASSENGER.name
    multiSale.value = false
    multiPaysNowInput.value = ""
    autoLastName.value = ""
    autoFirstName.value = ""
    autoPhone.value = ""
    invalidFields.value = emptySet()
    seatConflictMessage.value = null
    paymentNotice.value = null
    isConfirmingRelease.value = false
    releaseErrorMessage.value = null
    releaseReasonInput.value = ""

    val holder = seat?.let {
        SeatAssignmentKeys.entryOccupying(passengerRoster, selectedInternal.value, selectedDeck, it, viewedLeg)
            ?: SeatAssignmentKeys.entryOccupying(reservationRoster, selectedInternal.value, selectedDeck, it, viewedLeg)
    }
    val passenger = when {
        holder != null -> holder.value.takeIf { canSeePassengerData }
        seat != null -> relocating?.passenger
        else -> null
    }
    lastNameInput.value = passenger?.lastName.orEmpty()
    firstNameInput.value = passenger?.firstName.orEmpty()
    documentTypeInput.value = passenger?.documentType ?: PassengerDocumentType.DNI
    documentNumberInput.value = passenger?.documentNumber.orEmpty()
    boardingPointInput.value = passenger?.boardingPoint.orEmpty()
    // Blank means "not chosen": the journey picker then offers the leg's default.
    journeyInput.value = passenger?.journey?.name.orEmpty()
    kindInput.value = (passenger?.kind ?: PassengerKind.ADULT).name
    responsibleAdultInput.value = passenger?.responsibleAdult.orEmpty()
    lapMinorsInput.value = passenger?.lapMinors.orEmpty()
    farePriceInput.value = passenger?.farePrice?.toString().orEmpty()
    advanceInput.value = passenger?.advance?.takeIf { it > 0L }?.toString().orEmpty()
    paymentMethodInput.value = passenger?.paymentMethod ?: PaymentMethod.EFECTIVO
    paymentReferenceInput.value = passenger?.paymentReference.orEmpty()
    phoneInput.value = passenger?.phone.orEmpty()
    alightingPointInput.value = passenger?.alightingPoint.orEmpty()
    paymentReceiptInput.value = passenger?.paymentReceiptId.orEmpty()
    savedReceiptId.value = passenger?.paymentReceiptId?.takeIf { it.isNotBlank() }
}
