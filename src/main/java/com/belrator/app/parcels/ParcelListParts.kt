/*
 * Compose pieces for a trip's parcel screens: a void button, an empty-list card, an access-denied
 * screen and a per-passenger parcel label. It also has roster search helpers, where
 * matchingPassengers builds the searchable name with passengerFullName. Nothing here holds state;
 * callers pass in the data and the click callbacks.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes
import java.util.Locale

/**
 * The "Anular" label is fixed, and the caller's onClick decides what voiding does.
 */
@Composable
private fun VoidParcelDialogButtonContent(
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        shape = RutacashShapes.button,
    ) { Text("Anular", fontWeight = FontWeight.Bold) }
}

// "Last, First", skipping blank parts.
internal fun passengerFullName(entry: TripRosterEntry): String =
    listOf(entry.passenger.lastName, entry.passenger.firstName)
        .filter { it.isNotBlank() }
        .joinToString(", ")

// Sorted by seat; matches the name, or the document number ignoring punctuation.
internal fun matchingPassengers(
    entries: List<TripRosterEntry>,
    query: String,
): List<TripRosterEntry> {
    // Trimming first means a query made only of spaces returns the whole roster, still sorted.
    val trimmed = query.trim()
    // Sorting before filtering keeps both return paths in seat order, and sortedBy is stable, so
    // equal seats keep roster order.
    val sorted = entries.sortedBy { it.seatKey.seatNumber }
    if (trimmed.isEmpty()) return sorted
    // Locale.ROOT keeps the case folding the same on every device locale.
    val upperQuery = trimmed.uppercase(Locale.ROOT)
    // Only letters and digits are kept, so "12.345-6" becomes "123456". A query like "-" becomes
    // empty, and the isNotEmpty guard below stops it from matching every document.
    val compactQuery = trimmed.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
    // The name test keeps punctuation, so " perez, a " becomes "PEREZ, A" and matches the built
    // name "PEREZ, ANA".
    return sorted.filter { entry ->
        passengerFullName(entry).uppercase(Locale.ROOT).contains(upperQuery) ||
            (
                compactQuery.isNotEmpty() &&
                    entry.passenger.documentNumber
                        .filter { it.isLetterOrDigit() }
                        .uppercase(Locale.ROOT)
                        .contains(compactQuery)
            )
    }
}

/**
 * Shown in place of the list when the trip has no parcels.
 */
@Composable
fun EmptyParcelsCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Text(
            "No hay bultos registrados en este viaje.",
            modifier = Modifier.padding(20.dp),
        )
    }
}

/**
 * The back callback is the only action offered.
 */
@Composable
internal fun ParcelsDeniedScreen(
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(parcelBackground)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Bultos no autorizados",
            color = parcelNavy,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        Text(
            "Tu cuenta no puede despachar bultos en este viaje.",
            color = parcelOrange,
        )
        OutlinedButton(
            onClick = onBack,
            shape = RutacashShapes.button,
        ) { Text("Volver") }
    }
}

/** Marca en el pasajero que dejo un bulto encargado. */
@Composable
internal fun TripParcelFlagRow(
    count: Int,
    modifier: Modifier = Modifier,
) {
    // A zero or negative count draws nothing. The label reads "Deja 1 bulto" for 1 and "Deja 3
    // bultos" for 3.
    if (count <= 0) return
    Text(
        text = "Deja $count ${if (count == 1) "bulto" else "bultos"}",
        modifier = modifier,
        color = parcelPetrol,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = RutacashFonts.text,
    )
}
