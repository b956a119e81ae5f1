/*
 * Routes a tap on a seat-map cell to one of three modes, checked in this order: finishing a
 * pending passenger move, toggling seats during multi-pick, or normal seat selection. All screen
 * state arrives as MutableState holders, so the handler reads and writes the same values the UI
 * observes. It keeps no state of its own. Both the move path and the selection path hand the whole
 * form state to selectSeat and then scroll the tapped row into view with bringRowIntoView. Each
 * branch returns or ends, so a single tap is handled by at most one mode.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.belrator.app.seatmap.dni.ScannedId
import kotlinx.coroutines.CoroutineScope

/**
 * Maneja los toques en las celdas del mapa de butacas: completa el traslado de un pasajero,
 * alterna butacas en la selección múltiple o selecciona una butaca.
 */
class SeatCellTapHandler(
    private val onSeatMove: ((SeatAssignmentKey, SeatAssignmentKey, (String?) -> Unit) -> Unit)?,
    private val selectedDeckEnum: SelectedDeck,
    private val occupiedSeats: Set<Int>,
    private val reservedSeatNumbers: Set<Int>,
    private val canInteractWithSeat: Boolean,
    private val item: SeatMapScrollItem,
    private val movingFrom: MutableState<SeatAssignmentKey?>,
    private val selectedInternal: MutableState<String>,
    private val canSeePassengerData: Boolean,
    private val passengerRoster: Map<SeatAssignmentKey, Passenger>,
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
    private val scrollItems: List<SeatMapScrollItem>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val moveMessage: MutableState<String?>,
    private val multiPicking: MutableState<Boolean>,
    private val multiSeats: MutableState<List<String>>,
) : (MapCell) -> Unit {

    /**
     * Maneja el toque en una celda.
     *
     * @param cell La celda tocada.
     */
    override fun invoke(cell: MapCell) {
        // The value is copied into a local so that the null check below can smart-cast it, which a
        // MutableState property read cannot do.
        val from = movingFrom.value
        // Move mode needs three things at once: a pending origin, a tapped SeatCell and a move
        // callback. A tap on a non-seat cell skips this branch and leaves the pending move in
        // place.
        if (from != null && cell is SeatCell && onSeatMove != null) {
            // The destination uses the internal and deck currently on screen but keeps the
            // origin's leg. For example, an origin on leg L becomes a key with the current
            // internal, the current deck, the tapped seat number and leg L.
            val to = SeatAssignmentKey(selectedInternal.value, selectedDeckEnum, cell.number, from.leg)
            // The pending move is cleared before the callback runs, so move mode ends whether the
            // move succeeds or fails. Another attempt needs movingFrom to be set again.
            movingFrom.value = null
            // El callback recibe null si el traslado salió bien, o el mensaje de error.
            onSeatMove(from, to) { error ->
                if (error == null) {
                    // On success the destination seat is selected with cell.number as is, so the
                    // seat the passenger moved to becomes the selected one.
                    selectSeat(
                        canSeePassengerData = canSeePassengerData, passengerRoster = passengerRoster,
                        selectedDeck = selectedDeckEnum, viewedLeg = viewedLeg,
                        reservationRoster = reservationRoster, relocating = relocating,
                        selectedSeat = selectedSeat, collectingKey = collectingKey,
                        scannedId = scannedId, isEditingSelectedSeat = isEditingSelectedSeat,
                        saleStepName = saleStepName, multiSale = multiSale,
                        multiPaysNowInput = multiPaysNowInput, autoLastName = autoLastName,
                        autoFirstName = autoFirstName, autoPhone = autoPhone,
                        invalidFields = invalidFields, seatConflictMessage = seatConflictMessage,
                        paymentNotice = paymentNotice, isConfirmingRelease = isConfirmingRelease,
                        releaseErrorMessage = releaseErrorMessage, releaseReasonInput = releaseReasonInput,
                        lastNameInput = lastNameInput, firstNameInput = firstNameInput,
                        documentTypeInput = documentTypeInput, documentNumberInput = documentNumberInput,
                        boardingPointInput = boardingPointInput, journeyInput = journeyInput,
                        kindInput = kindInput, responsibleAdultInput = responsibleAdultInput,
                        lapMinorsInput = lapMinorsInput, farePriceInput = farePriceInput,
                        advanceInput = advanceInput, paymentMethodInput = paymentMethodInput,
                        paymentReferenceInput = paymentReferenceInput, phoneInput = phoneInput,
                        alightingPointInput = alightingPointInput,
                        paymentReceiptInput = paymentReceiptInput, savedReceiptId = savedReceiptId,
                        selectedInternal = selectedInternal, seat = cell.number,
                    )
                    // The cast requires that item is a SeatMapScrollItem.Row whenever a seat cell
                    // is tapped.
                    bringRowIntoView(scrollItems, scope, listState, (item as SeatMapScrollItem.Row).index)
                    // The message names the destination seat. Tapping seat 30, for example, gives
                    // "...pasó a la butaca 30...".
                    moveMessage.value = "Listo: el pasajero pasó a la butaca ${cell.number} con lo que había pagado."
                } else {
                    // A failure message from the callback goes into the same moveMessage without
                    // any change.
                    moveMessage.value = error
                }
            }
            // Returning here keeps a move tap from also being treated as a multi-pick toggle or a
            // selection.
            return
        }
        // Multi-pick is checked before canInteractWithSeat, so picking seats does not depend on
        // that flag.
        if (multiPicking.value && cell is SeatCell) {
            // Clave de selección múltiple: "PISO:NÚMERO".
            val key = "${selectedDeckEnum.name}:${cell.number}"
            // A seat whose number is in occupiedSeats or reservedSeatNumbers is ignored, and the
            // list stays as it was.
            if (cell.number !in occupiedSeats && cell.number !in reservedSeatNumbers) {
                // This toggles the key: a present key is removed and an absent one is appended, so
                // the list keeps picking order and holds no duplicates. For deck D, the list
                // ["D:5"] becomes [] after a tap on 5, or ["D:5","D:7"] after a tap on 7.
                multiSeats.value = if (key in multiSeats.value) multiSeats.value - key else multiSeats.value + key
            }
            // Every SeatCell tap in multi-pick stops here, even a blocked seat, so these taps
            // never reach normal selection. Non-seat cells still fall through.
            return
        }
        // Outside move and multi-pick modes, a tap does nothing unless interaction with the seat
        // is allowed.
        if (canInteractWithSeat) {
            // Unlike the move path, the seat passed here comes from SeatSelection.toggle, using
            // the current selection and the tapped cell, rather than from cell.number directly.
            selectSeat(
                canSeePassengerData = canSeePassengerData, passengerRoster = passengerRoster,
                selectedDeck = selectedDeckEnum, viewedLeg = viewedLeg,
                reservationRoster = reservationRoster, relocating = relocating,
                selectedSeat = selectedSeat, collectingKey = collectingKey,
                scannedId = scannedId, isEditingSelectedSeat = isEditingSelectedSeat,
                saleStepName = saleStepName, multiSale = multiSale,
                multiPaysNowInput = multiPaysNowInput, autoLastName = autoLastName,
                autoFirstName = autoFirstName, autoPhone = autoPhone,
                invalidFields = invalidFields, seatConflictMessage = seatConflictMessage,
                paymentNotice = paymentNotice, isConfirmingRelease = isConfirmingRelease,
                releaseErrorMessage = releaseErrorMessage, releaseReasonInput = releaseReasonInput,
                lastNameInput = lastNameInput, firstNameInput = firstNameInput,
                documentTypeInput = documentTypeInput, documentNumberInput = documentNumberInput,
                boardingPointInput = boardingPointInput, journeyInput = journeyInput,
                kindInput = kindInput, responsibleAdultInput = responsibleAdultInput,
                lapMinorsInput = lapMinorsInput, farePriceInput = farePriceInput,
                advanceInput = advanceInput, paymentMethodInput = paymentMethodInput,
                paymentReferenceInput = paymentReferenceInput, phoneInput = phoneInput,
                alightingPointInput = alightingPointInput,
                paymentReceiptInput = paymentReceiptInput, savedReceiptId = savedReceiptId,
                selectedInternal = selectedInternal,
                seat = SeatSelection.toggle(selectedSeat.value, cell),
            )
            // selectedSeat is read after selectSeat returns, so the row is scrolled into view only
            // when that call leaves a seat selected.
            if (selectedSeat.value != null) {
                // The same precondition as in the move path applies here: item must be a Row for
                // this cast to hold.
                bringRowIntoView(scrollItems, scope, listState, (item as SeatMapScrollItem.Row).index)
            }
        }
    }
}
