/*
 * Shows a Compose screen that lists each trip with receipt photos on the phone or archived
 * elsewhere, and lets an allowed role export one trip's receipts to a zip and then delete them
 * from the phone. ReceiptsScreen builds one card per trip from ReceiptSources and
 * ReceiptRetention, sorts the cards, and draws each with ReceiptTripCardView. Tapping a card's
 * button stores the trip id and opens the system create-document picker. The picker's callback
 * writes the zip and asks ReceiptRetention.release to delete only the ids that were written. The
 * outcome goes to onRelease and to a dismissible message, and both exportingTripId and message are
 * kept with rememberSaveable.
 */
package com.belrator.app.attachments

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.time.LocalAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Each color is a composable getter, so it reads the Rutacash theme again on every composition and
 * follows theme changes, while the transparent background lets the parent's background show
 * through.
 */
private val receiptsBackground: Color
    @Composable get() = Color.Transparent

private val receiptsNavy: Color
    @Composable get() = Rutacash.colors.ink

private val receiptsGreen: Color
    @Composable get() = Rutacash.colors.paid

private val receiptsGold: Color
    @Composable get() = Rutacash.colors.warning

/**
 * El centro de Comprobantes: cada viaje con fotos en el teléfono o ya archivadas,
 * cuánto pesa, y si ya se puede liberar. Soltar SIEMPRE primero guarda una copia
 * en el destino elegido y solo borra si la copia escribió algo.
 */
@Composable
fun ReceiptsScreen(
    trips: List<Trip>,
    role: UserRole,
    actorAccountId: String,
    statusChanges: List<TripStatusChange>,
    payments: List<PaymentRecord>,
    expenses: List<TripExpense>,
    parcels: List<TripParcel>,
    archives: List<ReceiptArchiveEntry>,
    store: AttachmentStore?,
    accountNames: Map<String, String> = emptyMap(),
    onRelease: (List<ReceiptArchiveEntry>) -> Unit,
    onBack: () -> Unit,
) {
    val clock = LocalAppClock.current
    // Early exit: when the role cannot release or there is no store, only the denied screen is
    // composed, and no launcher, card list or message state is created.
    if (!ReceiptRetention.canRelease(role) || store == null) {
        ReceiptsDeniedScreen(onBack = onBack)
        return
    }
    val context = LocalContext.current
    // The time is captured once and read again only when trips or archives change, so eligibility
    // and days remaining stay steady across ordinary recompositions.
    val now = remember(trips, archives) { clock.now() }
    // El viaje cuya copia se está guardando mientras el selector del sistema está abierto.
    var exportingTripId by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds the text of the last export or release outcome; null means no message card is shown.
    var message by rememberSaveable { mutableStateOf<String?>(null) }
    // Cards are rebuilt only when one of these six lists changes. Each card holds the trip's
    // inventory (receipts in the store and receipts archived), a denial reason where null means it
    // can be released now, and the days left.
    val cards = remember(trips, payments, expenses, parcels, archives, statusChanges) {
        trips.map { trip ->
            val items = ReceiptSources.forTrip(trip.id, payments, expenses, parcels, accountNames)
            val inventory = ReceiptRetention.inventory(
                tripId = trip.id,
                receiptIds = ReceiptSources.receiptIdsOf(items),
                archives = archives,
                store = store,
                sizeOf = store::sizeOf,
            )
            val denial = ReceiptRetention.eligibility(trip, role, statusChanges, inventory, now)
            val approvedAt = ReceiptRetention.approvedAtMillis(statusChanges, trip.id)
            // A trip with no approval timestamp shows the full MIN_DAYS_AFTER_APPROVAL instead of
            // a countdown.
            val remaining =
                if (approvedAt == null) ReceiptRetention.MIN_DAYS_AFTER_APPROVAL
                else ReceiptRetention.daysRemaining(approvedAt, now)
            // After mapping, trips with nothing on the phone and nothing archived are dropped. The
            // sort puts false (no denial) before true, then heavier trips first. For example, A
            // releasable at 2 MB, B denied at 9 MB and C releasable at 5 MB end up in the order C,
            // A, B.
            ReceiptTripCard(trip, inventory, denial, remaining)
        }
            .filter { it.inventory.count > 0 || it.inventory.archived > 0 }
            // Primero los que se pueden soltar ya; después los que más pesan.
            .sortedWith(compareBy<ReceiptTripCard> { it.denial != null }
                .thenByDescending { it.inventory.bytes })
    }
    // "Guardar en" deja ELEGIR destino. Si la copia falla, no se borra nada.
    val saveDestination = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip"),
    ) { uri: Uri? ->
        val trip = trips.firstOrNull { it.id == exportingTripId }
        // The trip is looked up before the id is cleared, because the lookup reads it. Clearing it
        // before any early return means a cancelled picker does not leave a stale trip id behind.
        exportingTripId = null
        // uri is null when the user cancels the picker, and trip is null if the trip is no longer
        // in the list. In both cases nothing is written or deleted.
        if (uri == null || trip == null) return@rememberLauncherForActivityResult
        // Solo se exportan los comprobantes que siguen en el teléfono.
        val items = ReceiptSources.forTrip(trip.id, payments, expenses, parcels, accountNames)
            .filter { store.exists(it.receiptId) }
        // Any exception from opening or writing the stream becomes null, and so does a null stream
        // from openOutputStream. use closes the stream once writing is done.
        val export = runCatching {
            context.contentResolver.openOutputStream(uri)?.use { stream ->
                ReceiptExport.writeTo(stream, trip, items, store)
            }
        }.getOrNull()
        // A failed or empty write shows EXPORT_FAILED and returns before release, so no photo is
        // deleted without a copy.
        if (export == null || !export.wroteSomething) {
            message = ReceiptRetentionMessages.text(ReceiptReleaseDenial.EXPORT_FAILED)
            return@rememberLauncherForActivityResult
        }
        // Only export.writtenIds are offered for deletion, so receipts that could not be read stay
        // on the phone. The destination is the uri's last path segment, or empty if it has none,
        // and the time is read fresh instead of using the remembered now.
        when (val result = ReceiptRetention.release(
            archives = archives,
            tripId = trip.id,
            exported = export.writtenIds,
            destination = uri.lastPathSegment.orEmpty(),
            actorAccountId = actorAccountId,
            store = store,
            nowMillis = clock.now(),
        )) {
            is ReceiptReleaseResult.Applied -> {
                // The caller receives the updated archive list and is expected to store it.
                onRelease(result.archives)
                // The message adds clauses only for non-empty counts. For example, released 5,
                // kept 1 and missing 2 gives "Se guardaron 5 comprobantes y se borraron del
                // teléfono. 1 no se pudieron borrar y siguen acá. 2 no se pudieron leer, así que
                // no se tocaron."
                message = buildString {
                    append(
                        "Se guardaron ${result.released.size} comprobantes " +
                            "y se borraron del teléfono.",
                    )
                    // kept holds receipts that release left on the phone even though they had been
                    // exported.
                    if (result.kept.isNotEmpty()) {
                        append(
                            " ${result.kept.size} no se pudieron borrar y " +
                                "siguen acá.",
                        )
                    }
                    // missingIds are receipts the export could not read. They were not in
                    // writtenIds, so release never touched them.
                    if (export.missingIds.isNotEmpty()) {
                        append(
                            " ${export.missingIds.size} no se pudieron leer, " +
                                "así que no se tocaron.",
                        )
                    }
                }
            }
            is ReceiptReleaseResult.Denied ->
                message = ReceiptRetentionMessages.text(result.reason)
        }
    }
    // The list order is: header, optional message card, then either the trip cards or an empty
    // state, and last the footer note.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(receiptsBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "Comprobantes",
                    color = receiptsNavy,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = RutacashFonts.display,
                )
                Text(
                    text = "Guarda y libera espacio",
                    color = receiptsNavy.copy(alpha = 0.72f),
                    fontSize = 13.sp,
                )
            }
        }
        // The message card shows only while message is non-null, and "Entendido" clears it.
        message?.let { text ->
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Rutacash.colors.surfaceSoft,
                    ),
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(text, color = receiptsNavy, fontWeight = FontWeight.SemiBold)
                        OutlinedButton(
                            onClick = { message = null },
                            shape = RutacashShapes.button,
                        ) { Text("Entendido") }
                    }
                }
            }
        }
        // The empty state appears when the filter removed every trip, meaning no trip has receipts
        // on the phone or archived.
        if (cards.isEmpty()) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
                ) {
                    Column(
                        modifier = Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = "Nada para soltar todavía",
                            color = receiptsNavy,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = "Cuando tengas una foto, va a aparecer acá, con cuánto espacio " +
                                "recuperás al soltarla.",
                            color = receiptsNavy.copy(alpha = 0.72f),
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        } else {
            // Keying by trip id keeps each item's identity when the sort order changes. The id is
            // set before launch because the picker callback finds the trip from exportingTripId,
            // and the old message is cleared first.
            items(cards, key = { "receipts-${it.trip.id}" }) { card ->
                ReceiptTripCardView(
                    card = card,
                    onRelease = {
                        message = null
                        exportingTripId = card.trip.id
                        saveDestination.launch(ReceiptExport.fileNameFor(card.trip))
                    },
                )
            }
        }
        // This footer note is always shown, under the cards or the empty state.
        item {
            Text(
                text = "El comprobante se guarda en el proveedor de archivos que elijas, " +
                    "y al cerrar ves si llegó entero antes de borrar una sola foto. " +
                    "Cada viaje toma 7 días para que la copia y la conciliación se hagan " +
                    "con calma. Sin eso, trazabilidad queda con agujeros.",
                color = receiptsNavy.copy(alpha = 0.64f),
                fontSize = 11.5.sp,
            )
        }
    }
}

/**
 * Draws one trip card with route, date and status, count and size of receipts on the phone, the
 * archived count, and then either the release button or the reason the trip cannot be released
 * yet.
 */
@Composable
private fun ReceiptTripCardView(
    card: ReceiptTripCard,
    onRelease: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = card.trip.route.toString(),
                color = receiptsNavy,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${card.trip.date} · ${card.trip.status.displayName}",
                color = receiptsNavy.copy(alpha = 0.68f),
                fontSize = 13.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = ReceiptRetentionMessages.inPhone(card.inventory.count),
                    color = receiptsNavy,
                    fontSize = 13.sp,
                )
                // Cuánto pesan los comprobantes que siguen en el teléfono.
                Text(
                    text = ReceiptRetentionMessages.size(card.inventory.bytes),
                    color = receiptsNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The archived line appears only when at least one receipt was archived outside the
            // phone.
            if (card.inventory.archived > 0) {
                Text(
                    text = "${card.inventory.archived} ya archivados afuera",
                    color = receiptsGreen,
                    fontSize = 12.sp,
                )
            }
            // A null denial shows the button that starts the export. TOO_SOON shows a gold
            // countdown or an approval notice, and any other reason shows muted text.
            when (val denial = card.denial) {
                null -> {
                    Button(
                        onClick = onRelease,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RutacashShapes.button,
                    ) { Text("Guardar copia y liberar espacio") }
                }
                // An approved trip with daysRemaining 3 shows "Se puede liberar en 3 días." A trip
                // that is not approved has no real countdown, since its remaining value is the
                // full minimum, so the NOT_APPROVED text is shown instead.
                ReceiptReleaseDenial.TOO_SOON -> {
                    // "Se puede liberar en N días" solo vale si el viaje está aprobado.
                    Text(
                        text = if (card.trip.status == TripStatus.APPROVED) {
                            "Se puede liberar en ${card.daysRemaining} días."
                        } else {
                            ReceiptRetentionMessages.text(ReceiptReleaseDenial.NOT_APPROVED)
                        },
                        color = receiptsGold,
                        fontSize = 12.sp,
                    )
                }
                else -> {
                    Text(
                        text = ReceiptRetentionMessages.text(denial),
                        color = receiptsNavy.copy(alpha = 0.62f),
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * Shown instead of the list when the role may not release receipts or no store exists, and it
 * offers only a way back.
 */
@Composable
private fun ReceiptsDeniedScreen(onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(receiptsBackground)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Comprobantes",
            color = receiptsNavy,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        // The same NOT_AUTHORIZED text appears whether the role lacks permission or the store is
        // null.
        Text(
            text = ReceiptRetentionMessages.text(ReceiptReleaseDenial.NOT_AUTHORIZED),
            color = receiptsNavy.copy(alpha = 0.72f),
        )
        OutlinedButton(
            onClick = onBack,
            shape = RutacashShapes.button,
        ) { Text("Volver") }
    }
}
