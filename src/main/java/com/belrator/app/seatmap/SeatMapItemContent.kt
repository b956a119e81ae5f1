/*
 * Draws one entry of the seat map's lazy list, choosing what to show from the kind of
 * SeatMapScrollItem at the given index. The class holds the trip and coach data, occupancy and
 * payment snapshots, and dozens of MutableState holders for the selection, sale form, release and
 * payment fields, all passed in from outside. The leg selector, deck selector and seat taps each
 * receive those state holders through ViewedLegSelection, DeckSelection and SeatCellTapHandler, so
 * user actions write back into the same shared state this class reads. The coach body is drawn
 * across several list items: a rounded Front, rectangular rows and a rounded last row. A spacer
 * then separates each item from the next.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.SimulatedDataBanner
import com.belrator.app.fleet.CoachResolver
import com.belrator.app.seatmap.dni.ScannedId
import com.belrator.app.trips.CoachNames
import com.belrator.app.trips.LocalCoachNames
import com.belrator.app.trips.Trip
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

import kotlinx.coroutines.CoroutineScope

/**
 * Rendering of an item of the lazy list: header, controls, legend,
 * coach front, rows and footer.
 */
internal class SeatMapItemContent(
    private val items: List<SeatMapScrollItem>,
    private val coachBody: Color,
    private val deck: DeckLayout,
    private val occupiedSeats: Set<Int>,
    private val reservedSeatNumbers: Set<Int>,
    private val pendingSeatNumbers: Set<Int>,
    private val paymentStates: Map<Int, SeatPaymentState>?,
    private val canInteractWithSeat: Boolean,
    private val onSeatMove: ((SeatAssignmentKey, SeatAssignmentKey, (String?) -> Unit) -> Unit)?,
    private val selectedInternalState: MutableState<String>,
    private val selectedDeckEnum: SelectedDeck,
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
    private val viewedLeg: JourneyLeg,
    private val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    private val relocating: SeatRelocation?,
    private val scrollItems: List<SeatMapScrollItem>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val moveMessageState: MutableState<String?>,
    private val multiPickingState: MutableState<Boolean>,
    private val multiSeatsState: MutableState<List<String>>,
    private val resolvedBus: BusSeatMap?,
    private val trip: Trip,
    private val freeOnLeg: Int,
    private val bus: BusSeatMap,
    private val viewedLegNameState: MutableState<String>,
    private val selectedDeckState: MutableState<String>,
    private val collectingKeyState: MutableState<SeatAssignmentKey?>,
    private val scannedIdState: MutableState<ScannedId?>,
    private val invalidFieldsState: MutableState<Set<PassengerFormField>>,
    private val paymentNoticeState: MutableState<String?>,
    private val paymentTotals: SeatPaymentTotals?,
    private val legendCounts: List<SeatLegendCount>,
    private val onCancelRelocation: () -> Unit,
    private val movingFromState: MutableState<SeatAssignmentKey?>,
    private val salePurposeNameState: MutableState<String?> // name of the pending sale's purpose
) {
    // Called once per list index. It reads the entry from items, emits the matching layout, and
    // then, unless this is the final entry, adds a spacer sized for this entry and the next one.
    // The same index is used in items for the content and in scrollItems for the spacing. Both
    // lists must therefore hold the same sequence, or the gap would be computed against the wrong
    // neighbour. An index outside items fails with the usual list bounds exception.
    @Composable
    operator fun invoke(scopeCol: LazyItemScope, index: Int) {
        // The entry is kept in a local so the `is SeatMapScrollItem.Row` branch can smart-cast it
        // and read its row index. That same value is later passed to the spacing calculation.
        val item = items[index]
        // Header, Controls, Legend, Front and Footer are matched as single objects. Row is matched
        // by type because each instance carries its own row index.
        when (item) {
            // The header is a title row with an optional free-seat badge. A message is added below
            // it when no coach could be resolved.
            SeatMapScrollItem.Header -> {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the title column is weighted, so the badge keeps its natural width and
                    // sits at the end of the row. Long titles shrink the title column instead of
                    // pushing the badge out.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
                            // The third argument is built from the coach's internal number and
                            // plate. For internal number 12 and a blank plate it is "Interno 12".
                            // With a non-blank plate P it is "Interno 12 · P". Both the trip and
                            // the CompositionLocal value from LocalCoachNames are also passed to
                            // CoachNames.withNameOf.
                            Text(
                                text = CoachNames.withNameOf(
                                    trip,
                                    LocalCoachNames.current,
                                    "Interno ${bus.internalNumber}" + if (bus.plate.isNotBlank()) " · ${bus.plate}" else ""
                                ),
                                color = MapNavy, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                                fontFamily = RutacashFonts.display
                            )
                            // The subtitle joins the trip's route, date and time as "route · date
                            // time". The route comes from the `route` extension imported from the
                            // trips package.
                            Text(
                                "${trip.route} · ${trip.date} ${trip.time}",
                                color = Rutacash.colors.inkSoft, fontSize = 12.sp
                            )
                        }
                        // Free seats on the viewed leg.
                        resolvedBus?.let {
                            // Singular and plural are chosen from the count on the viewed leg. A
                            // count of 1 shows "1 libre", while 0 shows "0 libres" and 5 shows "5
                            // libres". The border is applied before the padding, so the outline
                            // surrounds the padded text rather than sitting tight against it.
                            Text(
                                if (freeOnLeg == 1) "1 libre" else "$freeOnLeg libres",
                                color = Rutacash.colors.accent,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = RutacashFonts.display,
                                maxLines = 1,
                                modifier = Modifier
                                    .border(
                                        1.dp,
                                        Rutacash.colors.accent.copy(alpha = 0.4f),
                                        RoundedCornerShape(10.dp)
                                    )
                                    .padding(horizontal = 10.dp, vertical = 6.dp)
                            )
                        }
                    }
                    // The badge above and this message never appear together: the badge needs a
                    // non-null resolvedBus, and this message needs a null one.
                    if (resolvedBus == null) {
                        // The message is looked up with the trip's internal number, not with
                        // bus.internalNumber, which the title uses.
                        val missingCoachMessage = CoachResolver.missingCoachMessage(trip.internalNumber)
                        Text(
                            missingCoachMessage, color = MapNavy, fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            // The controls are a single row holding the leg selector, the deck selector, both or
            // neither, depending on the trip and the coach.
            SeatMapScrollItem.Controls -> {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Leg and deck selectors share one row.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Only trips that are not one-way get the leg selector. For one-way trips
                        // the deck selector, if shown, has the row to itself through its weight.
                        if (!trip.oneWay) {
                            // The options follow the order of JourneyLeg.entries, and the selected
                            // index is the viewed leg's position in that same list. A selected
                            // option index therefore maps back to the entry at that position.
                            val legNames = JourneyLeg.entries.map { it.displayName }
                            // The selection handler is remembered under every listed key. It keeps
                            // the same instance across recompositions and is rebuilt whenever any
                            // of those states, rosters, the deck, the viewed leg or the relocation
                            // changes. The weight shares the row equally with the deck selector
                            // when both are present.
                            MapSegmented(
                                options = legNames, selectedIndex = JourneyLeg.entries.indexOf(viewedLeg),
                                onSelect = remember(
                                    viewedLegNameState,
                                    selectedSeatState, isEditingSelectedSeatState, saleStepNameState, multiSaleState,
                                    multiPaysNowInputState, autoLastNameState, autoFirstNameState, autoPhoneState,
                                    seatConflictMessageState, isConfirmingReleaseState, releaseErrorMessageState,
                                    releaseReasonInputState, lastNameInputState, firstNameInputState,
                                    documentTypeInputState, documentNumberInputState, boardingPointInputState,
                                    journeyInputState, kindInputState, responsibleAdultInputState, lapMinorsInputState,
                                    farePriceInputState, advanceInputState, paymentMethodInputState,
                                    paymentReferenceInputState, phoneInputState, alightingPointInputState,
                                    paymentReceiptInputState, savedReceiptIdState, canSeePassengerData,
                                    passengerRoster, selectedInternalState, selectedDeckEnum, viewedLeg,
                                    reservationRoster, relocating
                                ) {
                                    // ViewedLegSelection receives the state holders themselves,
                                    // not their current values. Anything it does when a leg is
                                    // picked therefore lands in the same form, selection and
                                    // message states this class reads. It also receives the
                                    // collecting-key, scanned-id, invalid-field and payment-notice
                                    // holders, which are not among the remember keys.
                                    ViewedLegSelection(
                                        viewedLegName = viewedLegNameState,
                                        canSeePassengerData = canSeePassengerData,
                                        passengerRoster = passengerRoster,
                                        selectedDeckEnum = selectedDeckEnum,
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
                                        selectedInternal = selectedInternalState
                                    )
                                },
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // The deck selector appears only when SeatMapLegend.hasTwoDecks reports
                        // two decks for this coach.
                        if (SeatMapLegend.hasTwoDecks(bus)) {
                            val deckNames = listOf("Arriba", "Abajo")
                            // The index must match the order of deckNames. UPPER maps to 0,
                            // "Arriba", and any other deck maps to 1, "Abajo". Reordering the
                            // labels without changing this mapping would highlight the wrong
                            // option.
                            val deckSelectedIndex = if (selectedDeckEnum == SelectedDeck.UPPER) 0 else 1
                            // The deck selector takes the same weight as the leg selector, so each
                            // gets half the row when both are shown.
                            MapSegmented(
                                options = deckNames, selectedIndex = deckSelectedIndex,
                                onSelect = remember(
                                    selectedDeckState,
                                    selectedSeatState, isEditingSelectedSeatState, saleStepNameState, multiSaleState,
                                    multiPaysNowInputState, autoLastNameState, autoFirstNameState, autoPhoneState,
                                    seatConflictMessageState, isConfirmingReleaseState, releaseErrorMessageState,
                                    releaseReasonInputState, lastNameInputState, firstNameInputState,
                                    documentTypeInputState, documentNumberInputState, boardingPointInputState,
                                    journeyInputState, kindInputState, responsibleAdultInputState, lapMinorsInputState,
                                    farePriceInputState, advanceInputState, paymentMethodInputState,
                                    paymentReferenceInputState, phoneInputState, alightingPointInputState,
                                    paymentReceiptInputState, savedReceiptIdState, canSeePassengerData,
                                    passengerRoster, selectedInternalState, selectedDeckEnum, viewedLeg,
                                    reservationRoster, relocating
                                ) {
                                    // DeckSelection is built like the leg handler but also
                                    // receives the deck-name state. It shares the same form,
                                    // selection and message holders, so a deck switch acts on the
                                    // same state as a leg switch.
                                    DeckSelection(
                                        selectedDeck = selectedDeckState,
                                        canSeePassengerData = canSeePassengerData,
                                        passengerRoster = passengerRoster,
                                        selectedDeckEnum = selectedDeckEnum,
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
                                        selectedInternal = selectedInternalState
                                    )
                                },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
            // The legend always shows the per-status counts. It adds the totals line when
            // paymentTotals is non-null, then up to three independent banners in a fixed order:
            // relocation, move, multi-seat picking. Several banners can be visible at once.
            SeatMapScrollItem.Legend -> {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Legend counts wrap onto several lines when needed.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The counts content is constructed and then invoked with the FlowRow as
                        // its receiver. This lets it place its chips directly inside this wrapping
                        // row.
                        LegendCountsContent(legendCounts)(this)
                    }
                    // Amount still to collect and, if any, the amount awaiting verification.
                    paymentTotals?.let {
                        // For example, if toCollectAmount is A and awaitingAmount is 0, the line
                        // is only "Faltan A". If awaitingAmount is a positive B, " · A verificar
                        // B" is appended. A zero or negative awaiting amount is never shown. Both
                        // amounts are formatted by PesoAmountFormat.
                        Text(
                            "Faltan ${PesoAmountFormat.format(it.toCollectAmount)}" +
                                if (it.awaitingAmount > 0L) {
                                    " · A verificar ${PesoAmountFormat.format(it.awaitingAmount)}"
                                } else {
                                    ""
                                },
                            color = MapNavy, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                        )
                    }

                    // Seat being relocated: banner with a way to cancel. Cancelling a relocation is
                    // left to the caller; the banner does not clear relocating itself.
                    relocating?.let { relocation ->
                        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Rutacash.colors.warningSoft)) {
                            // The relocation content is invoked with the Card's column scope. The
                            // non-null relocation and the cancel callback are handed to it
                            // unchanged.
                            RelocationCardContent(relocation, onCancelRelocation)(this)
                        }
                    }

                    // Seat being moved: banner with a way to cancel. Cancelling only clears the
                    // source key; the seat selection and any open form are left as they are.
                    movingFromState.value?.let { key ->
                        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Rutacash.colors.warningSoft)) {
                            // Reading movingFromState.value during composition ties this banner to
                            // that state. It shows while a source key is set and disappears on
                            // recomposition once the key becomes null. The hint receives the state
                            // holder so it can clear the key itself.
                            MoveHintColumn(key, movingFromState)(this)
                        }
                    }

                    // Multi-sale: banner with the seats accumulated as you pick.
                    if (multiPickingState.value) {
                        // The picked keys are copied into a list for this composition. The count
                        // shown is the list size, so a key present twice would be counted twice.
                        val pickedKeys = multiSeatsState.value.toList()
                        // The banner is shown only while picking is on. It has a small add icon,
                        // the pick count and a cancel button.
                        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Rutacash.colors.accentSoft)) {
                            Row(
                                Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // The icon sits in a 28 dp circle filled with a faint tint of the
                                // accent colour.
                                Box(
                                    Modifier
                                        .size(28.dp)
                                        .background(Rutacash.colors.accent.copy(alpha = 0.16f), androidx.compose.foundation.shape.CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        Icons.Default.Add, contentDescription = null,
                                        tint = Rutacash.colors.accent, modifier = Modifier.size(15.dp)
                                    )
                                }
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    // The text uses the fixed "asiento(s)" wording for any count,
                                    // including 0 and 1.
                                    Text(
                                        "${pickedKeys.size} asiento(s) seleccionado(s)",
                                        color = MapNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1
                                    )
                                }
                                // Cancel has two outcomes. If a multi sale is already under way,
                                // picking stops and the accumulated seats are kept for the sale.
                                // Otherwise picking stops and the picks are thrown away. Both
                                // states are read at click time, not at composition time.
                                TextButton(onClick = {
                                    // A sale already in progress goes back to its form.
                                    if (multiPickingState.value && multiSaleState.value) {
                                        // The sale step is set back to ADD_SEAT so the existing
                                        // sale form shows again with its seats intact.
                                        saleStepNameState.value = SaleStep.ADD_SEAT.name
                                        multiPickingState.value = false
                                    } else {
                                        multiPickingState.value = false
                                        // Without a sale in progress, the picks are cleared, so
                                        // the next multi pick starts from an empty list.
                                        multiSeatsState.value = emptyList()
                                    }
                                }) {
                                    Text("Cancelar", color = MapNavy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }

                }
            }
            // The front is the top of the coach body. Only its top corners are rounded, with a 36
            // dp radius. The 36 dp side padding equals that radius, which keeps the windshield
            // inside the straight part of the body.
            SeatMapScrollItem.Front -> {
                // Coach front: rounded top of the coach body with the windshield.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(coachBody, RoundedCornerShape(topStart = 36.dp, topEnd = 36.dp))
                        .padding(start = 36.dp, end = 36.dp, top = 10.dp, bottom = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Windshield: translucent accent gradient.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(30.dp)
                            .background(
                                Brush.verticalGradient(
                                    listOf(Rutacash.colors.accent.copy(alpha = 0.30f), Rutacash.colors.accent.copy(alpha = 0.04f))
                                ),
                                RoundedCornerShape(18.dp, 18.dp, 6.dp, 6.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The windshield label is centred inside the 30 dp gradient strip.
                        Text(
                            "FRENTE", color = Rutacash.colors.accent, fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold, letterSpacing = 2.sp,
                            fontFamily = RutacashFonts.display
                        )
                    }
                }
            }
            is SeatMapScrollItem.Row -> {
                // A row is last when its index equals the last index of deck.rows. Only that row
                // closes the body at the bottom.
                val isLastRow = item.index == deck.rows.lastIndex
                // Rows of the deck, computed once per deck.
                val rowsOfDeck = remember(deck) { AisleSeat.rowsOf(deck) }
                // Rows use the same coachBody colour as the front. With rectangles in between and
                // rounded corners only at the top of the front and the bottom of the last row,
                // consecutive items read as one continuous coach.
                val bodyShape = if (isLastRow) {
                    // The last row closes the coach body with rounded bottom corners.
                    RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 18.dp, bottomEnd = 18.dp)
                } else {
                    // Rectangles let each middle row meet the rows above and below without visible
                    // corner gaps.
                    RectangleShape
                }
                // The background comes before the padding, so the coach colour fills the padded
                // margin around the seats. The last row gets 12 dp of bottom padding instead of 2
                // dp, which leaves room above its rounded corners.
                val rowModifier = Modifier
                    .background(coachBody, bodyShape)
                    .padding(
                        start = 12.dp, end = 12.dp,
                        top = 2.dp, bottom = if (isLastRow) 12.dp else 2.dp
                    )
                // The entry's index is used both against deck.rows, for isLastRow, and as a
                // position in the rows computed by AisleSeat.rowsOf. Both lists must line up row
                // for row and be the same length.
                val rowCells = rowsOfDeck[item.index]
                // The flag covers the whole deck, not just this row. Every row of the deck
                // therefore receives the same value, even rows whose own aisle is null.
                val hasAisleRow = rowsOfDeck.any { it.aisle != null }
                // Reading the selected seat here subscribes this row to changes in the selection.
                // Selecting a seat recomposes the rows so the highlight moves.
                val selectedNumber = selectedSeatState.value
                // During a multi sale the picks on the selected deck are highlighted together.
                val multiSelected = if (multiPickingState.value || multiSaleState.value) {
                    // Only picks prefixed with the current deck's enum name are kept. The
                    // remainder after the first colon is parsed as a seat number. For example,
                    // with the UPPER deck selected, "UPPER:12" gives 12. An entry with another
                    // deck's prefix is skipped, and an entry whose suffix is not a number is
                    // dropped by toIntOrNull.
                    multiSeatsState.value
                        .filter { it.startsWith("${selectedDeckEnum.name}:") }
                        .mapNotNull { it.substringAfter(':').toIntOrNull() }
                        .toSet()
                } else {
                    // Outside multi picking and multi sale, no seat is highlighted as part of a
                    // group.
                    emptySet()
                }
                // The item is one of the keys, so each row keeps its own handler, built for that
                // row entry. Any change to the listed states, sets, rosters, scroll objects or
                // interaction flag rebuilds the handler, so a tap always acts on the values
                // current at the last recomposition.
                val onSeatTap = remember(
                    onSeatMove, selectedInternalState, selectedDeckEnum, selectedSeatState,
                    isEditingSelectedSeatState, saleStepNameState, multiSaleState, multiPaysNowInputState,
                    autoLastNameState, autoFirstNameState, autoPhoneState, seatConflictMessageState,
                    isConfirmingReleaseState, releaseErrorMessageState, releaseReasonInputState,
                    lastNameInputState, firstNameInputState, documentTypeInputState, documentNumberInputState,
                    boardingPointInputState, journeyInputState, kindInputState, responsibleAdultInputState,
                    lapMinorsInputState, farePriceInputState, advanceInputState, paymentMethodInputState,
                    paymentReferenceInputState, phoneInputState, alightingPointInputState,
                    paymentReceiptInputState, savedReceiptIdState, canSeePassengerData, passengerRoster,
                    viewedLeg, reservationRoster, relocating, scrollItems, scope, listState, item,
                    moveMessageState, multiPickingState, occupiedSeats, reservedSeatNumbers, multiSeatsState,
                    canInteractWithSeat
                ) {
                    // The SeatCellTapHandler is built with the callback and becomes the
                    // tap handler for every seat in this row.
                    SeatCellTapHandler(
                        onSeatMove = onSeatMove,
                        selectedDeckEnum = selectedDeckEnum,
                        occupiedSeats = occupiedSeats,
                        reservedSeatNumbers = reservedSeatNumbers,
                        canInteractWithSeat = canInteractWithSeat,
                        item = item,
                        movingFrom = movingFromState,
                        selectedInternal = selectedInternalState,
                        canSeePassengerData = canSeePassengerData,
                        passengerRoster = passengerRoster,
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
                        scrollItems = scrollItems,
                        scope = scope,
                        listState = listState,
                        moveMessage = moveMessageState,
                        multiPicking = multiPickingState,
                        multiSeats = multiSeatsState
                    )
                }
                // The row receives its cells, the deck-wide aisle flag, the selected and
                // group-selected seat numbers, the occupancy, reservation and pending sets, the
                // payment states, the interaction flag, the tap handler and the body modifier
                // built above.
                SeatMapRow(
                    rowCells, hasAisleRow, selectedNumber, multiSelected, occupiedSeats, reservedSeatNumbers,
                    pendingSeatNumbers, paymentStates, canInteractWithSeat, onSeatTap, rowModifier
                )
            }
            // The footer is the last kind of entry handled. The spacing step below adds nothing
            // after it when it is the final entry.
            SeatMapScrollItem.Footer -> {
                // Simulated-data notice at the end of the list.
                SimulatedDataBanner()
            }
        }

        // Spacing to the next item depends on both items.
        if (index != scrollItems.lastIndex) {
            // The neighbour is read from scrollItems, so the gap depends on the pair of entries
            // around it. For example, the gap between two rows can differ from the gap between the
            // front and the first row.
            val next = scrollItems[index + 1]
            // SeatMapScrollContent.spacingDpBetween returns a plain number that is converted to dp
            // here. A result of 6 gives a 6 dp spacer, and 0 leaves the items touching.
            Spacer(Modifier.height(SeatMapScrollContent.spacingDpBetween(item, next).dp))
        }
    }
}
