/*
 * Drives MainActivity through Compose UI tests on a dialog-sized screen, with CloudRule applied
 * before the activity starts. Most tests set up a coordinator and an admin, create a trip as the
 * CEO that grants the coordinator expense and collection rights, then switch users to register,
 * review, void and collect. Each step is checked two ways: in the documents written to CloudStore,
 * read through MoneyTestKit.stored, and in the texts on the trip's screens and its audit log. The
 * helpers click, type and take camera photos as a user would, and newestFirstById reorders stored
 * documents so the screens can be shown to sort by time rather than by document id.
 */
package com.belrator.app

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.app.cloud.CloudFleet
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessions
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.TripChanges
import com.belrator.app.dashboard.UserRole
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.stubs.CloudStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Trip expenses, parcels and the trip's audit log (with seat events), from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_SCREEN)
class ExpensesParcelsTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** As the signed-in CEO: a trip on which the coordinator "bea" may register expenses and collect. */
    private fun tripFor(grantee: String) {
        // A member must be signed in. The grantee is the first account whose sign-in text contains
        // the given name, and first throws when none matches.
        val member = CloudSessions.repository(compose.activity).session.value as CloudSession.Member
        val bea = member.accounts.first { it.signIn.toString().contains(grantee) }.id
        val grant = TripAccountGrant(bea, setOf(TripCapability.REGISTER_EXPENSES, TripCapability.COLLECT_PAYMENTS))
        val trip = Trip(
            "v1", "10/05/2030", "08:00", "Salta", "Cafayate", 2, "06", "AB123CD", "", "", TripContract(0, 0),
            TripStatus.PREPARATION, listOf(grant), oneWay = true,
        )
        // TripChanges.between with an empty before list yields the writes that create the trip;
        // waitForIdle lets the screens pick it up.
        runBlocking { CompanyRepositories.repository(compose.activity).saveTrips(TripChanges.between(emptyList(), listOf(trip))) }
        compose.waitForIdle()
    }

    private fun open(entry: String) {
        compose.click("Viajes")
        compose.click("Salta → Cafayate")
        // An entry that is not on screen is reached through the Más menu.
        if (compose.onAllNodesWithText(entry).fetchSemanticsNodes().isEmpty()) compose.click("Más")
        compose.click(entry)
    }

    private fun type(label: String, text: String) {
        compose.onNodeWithText(label).performTextInput(text)
        compose.waitForIdle()
    }

    private fun attachPhoto() {
        // Receipts end up as files in comprobantes, and the count taken before lets the wait below
        // spot the new one.
        val stored = File(compose.activity.filesDir, "comprobantes")
        val before = stored.list().orEmpty().size
        // The camera writes its photo into the picker's FileProvider file.
        compose.click("Foto")
        // Robolectric records the camera intent instead of starting it, and its EXTRA_OUTPUT uri
        // is where the photo has to be written.
        val camera = shadowOf(compose.activity).nextStartedActivityForResult
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A 40×20 PNG is written to that uri, then RESULT_OK is delivered for the recorded intent
        // as the camera app would.
        compose.activity.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(compose.activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The picker shows the photo before it hands the receipt over: wait for the stored file.
        compose.waitUntil(5_000) { stored.list().orEmpty().size > before }
    }

    private fun addExpense(concept: String, amount: String, transfer: Boolean) {
        compose.click("+  Cargar un gasto")
        compose.click(concept)
        // The amount field is found by the "0" text it shows while empty.
        type("0", amount)
        if (transfer) {
            compose.click("Transferencia")
            attachPhoto()
        }
        // Saving also closes the form, so the next addExpense starts from the list.
        compose.click("Guardar gasto")
    }

    /** The verdict button [verdict] of the expense card [index] (newest first), confirmed with [note]. */
    private fun review(index: Int, verdict: String, note: String = "") {
        // The index counts among every button with that verdict. Since the cards are newest first,
        // 0 is the expense added last; the second click of the verdict confirms it in its dialog.
        compose.onAllNodesWithText(verdict)[index].performClick()
        compose.waitForIdle()
        // The note goes into the last editable field on screen, which is the verdict dialog's.
        if (note.isNotEmpty()) compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(note)
        compose.click(verdict)
    }

    /** As the coordinator: an ENCOMIENDA from Luis to Eva at [price] a parcel, paying [advance] now ("Todo ahora" when null). */
    private fun fillParcel(price: String, advance: String?, quantity: Int = 1) {
        compose.click("+  Cargar un bulto")
        type("Quién la manda", "Luis Gil")
        type("Quién la retira", "Eva Gil")
        type("¿Qué es? (si querés)", "Caja de vinos")
        // The quantity starts at 1, and each "+" adds one parcel.
        repeat(quantity - 1) { compose.click("+") }
        type("Precio de cada bulto", price)
        if (advance != null) {
            compose.click("Una parte")
            type("¿Cuánto paga ahora?", advance)
        }
    }

    /** Stores the newest document of the trip's [collection] again under id "0", the first in id order. */
    private fun newestFirstById(collection: String) {
        // Exactly one company and one trip are expected; first is each document's path.
        val trip = CloudStore.children("${CloudStore.children("empresas").single().first}/viajes").single().first
        // The newest document is the one with the largest en value, read as a Long. It is deleted
        // and written again under id "0", so id order and time order disagree.
        val (path, newest) = CloudStore.children("$trip/$collection").maxBy { it.second["en"] as Long }
        CloudStore.delete(path)
        CloudStore.set("$trip/$collection/0", newest)
        compose.waitForIdle()
    }

    private fun signInWithTrip(user: String) {
        // Coordinator bea and admin Carla are added first. Ana then creates the trip granting bea
        // and signs out, so user signs in to a trip that already exists.
        CloudTestKit.member(UserRole.COORDINATOR, user = "bea")
        MoneyTestKit.addAccount(UserRole.ADMIN, "carla", "Carla")
        compose.signIn("ana")
        tripFor("bea")
        compose.signOut()
        compose.signIn(user)
    }

    @Test
    fun expensesAreRegisteredReviewedAndVoidedAndTheAuditLogShowsEach() {
        signInWithTrip("bea")
        open("Gastos")
        // The toll is paid by transfer with a photo receipt, and the meal is paid in cash with no
        // receipt.
        addExpense("Peaje", "1500", transfer = true)
        addExpense("Comida", "800", transfer = false)
        // The concept is stored in upper case and the amount as a Long.
        val peaje = MoneyTestKit.stored("gastos").single { it["concepto"] == "PEAJE" }
        assertEquals(listOf(1500L, "TRANSFERENCIA"), listOf(peaje["importe"], peaje["forma"]))
        assertTrue((peaje["comprobante"] as String).isNotBlank())
        compose.click("Ver comprobante")
        compose.onNodeWithContentDescription("Comprobante").assertExists()
        compose.signOut()

        // The admin approves the toll, observes the meal and then rejects it.
        compose.signIn("carla")
        open("Gastos")
        // Index 1 is the toll, because the meal was added after it; the meal, at index 0, is then
        // observed and rejected.
        review(1, "Aprobar")
        review(0, "Observar", "Falta el ticket")
        review(0, "Rechazar", "No corresponde")
        val reviews = MoneyTestKit.stored("revisionesGastos")
        // The verdicts are sorted, so the check does not depend on the order in which the store
        // lists the documents.
        assertEquals(listOf("APPROVED", "OBSERVED", "REJECTED"), reviews.map { it["veredicto"] as String }.sorted())
        assertEquals("No corresponde", reviews.single { it["veredicto"] == "REJECTED" }["nota"])
        // Whatever the ids' order, the newest verdict wins: the meal ends rejected and out of the total.
        newestFirstById("revisionesGastos")
        // Each text must appear exactly once: the meal's rejected state with Carla's name, and its
        // $ 800 counted apart from the total.
        listOf("Rechazado · Carla Sol", "que no cuentan: $ 800").forEach { assertEquals(it, 1, compose.count(it)) }

        // Not one's own expense (only the owner may), but one may void it with a reason.
        addExpense("Combustible", "900", transfer = false)
        review(0, "Aprobar")
        assertEquals(1, compose.count("lo tiene que aprobar otra persona"))
        assertEquals(3, MoneyTestKit.stored("revisionesGastos").size)
        compose.click("Cerrar")
        // The first void button belongs to the newest card, the fuel expense. The reason is typed
        // into the dialog's last field.
        compose.onAllNodesWithText("Anular este gasto").onFirst().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Cargado dos veces")
        compose.click("Anular gasto")
        // The void is a new gastos document carrying the reason, and anulaA points at the voided
        // expense.
        val reversal = MoneyTestKit.stored("gastos").single { it["motivo"] == "Cargado dos veces" }
        assertTrue((reversal["anulaA"] as String).isNotBlank())

        // The audit log holds one line for each expense, each verdict and the void.
        open("Auditoría")
        listOf(
            "Peaje de $ 1.500", "Comida de $ 800", "Combustible de $ 900", "Gasto aprobado · Peaje",
            "Gasto observado · Comida", "Gasto rechazado · Comida", "Anuló un gasto de $ 900",
        ).forEach { assertEquals(it, 1, compose.count(it)) }
    }

    @Test
    fun parcelsAreRegisteredConfirmedCollectedAndVoidedAndTheAuditLogShowsEach() {
        signInWithTrip("bea")
        open("Bultos")
        // A parcel paid in cash, voided with its reason.
        fillParcel("500", null)
        // A parcel paid in cash is stored CONFIRMED at once.
        compose.click("Guardar bulto")
        assertEquals("CONFIRMED", MoneyTestKit.stored("bultos").single()["estado"])
        compose.click("Anular")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("No viajó")
        compose.click("Confirmar anulación")
        // Entendido dismisses the notice shown after the void.
        compose.click("Entendido")
        // The void is stored as its own VOIDED document with the reason and the parcel's 500.
        val reversal = MoneyTestKit.stored("bultos").single { it["estado"] == "VOIDED" }
        assertEquals(listOf("No viajó", 500L), listOf(reversal["motivo"], reversal["importe"]))

        // Two parcels at 1000, 400 paid now by transfer: its receipt is required.
        fillParcel("1000", "400", quantity = 2)
        compose.click("Transferencia")
        // The first save is refused because a transfer has no receipt yet; after the photo is
        // attached, the same save goes through.
        compose.click("Guardar bulto")
        assertEquals(1, compose.count("Falta el comprobante de la transferencia"))
        attachPhoto()
        compose.click("Guardar bulto")
        val parcel = MoneyTestKit.stored("bultos").single { it["forma"] == "TRANSFERENCIA" }
        // Two parcels at 1000 give 2000 due, with 400 paid by transfer, which stays
        // PENDING_VERIFICATION until an admin checks it.
        assertEquals(listOf(2L, 1000L, 2000L, 400L, "PENDING_VERIFICATION"), listOf("cantidad", "precioUnitario", "importe", "pagado", "estado").map { parcel[it] })
        compose.signOut()

        // The admin confirms the transfer from the inbox and collects the rest on delivery.
        compose.signIn("carla")
        // The admin confirms the transfer from the Transferencias inbox, which turns the parcel
        // CONFIRMED.
        compose.click("Transferencias")
        compose.click("Confirmar transferencia")
        compose.click("Sí, verificar")
        assertEquals("CONFIRMED", MoneyTestKit.stored("bultos").single { it["forma"] == "TRANSFERENCIA" }["estado"])
        open("Bultos")
        // The remaining 2000 − 400 = 1600 is collected on delivery in cash and stored as a
        // separate document whose cobroDe is set.
        compose.click("Cobrar contra entrega ($ 1.600)")
        compose.click("Cobrar")
        val collection = MoneyTestKit.stored("bultos").single { (it["cobroDe"] as String).isNotBlank() }
        assertEquals(listOf(1600L, "EFECTIVO"), listOf(collection["importe"], collection["forma"]))
        // The cards keep the order in which the parcels were registered, whatever the ids' order.
        newestFirstById("bultos")
        // Cards are compared by their top edge in the root, so the parcel registered first must
        // sit above the later collection even after the collection's id sorts first.
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Encomienda · 2 bultos") < top("Cobro contra entrega"))

        open("Auditoría")
        // The audit lines show paid and due amounts for each parcel document: 400 of 2000, 500 of
        // 500 and 1600 of 1600, plus the void.
        listOf(
            "Encomienda · $ 400 de $ 2.000 · Acreditado", "Encomienda · $ 500 de $ 500 · Acreditado",
            "Encomienda · $ 1.600 de $ 1.600 · Acreditado", "Anuló un bulto de $ 500",
        ).forEach { assertEquals(it, 1, compose.count(it)) }
    }

    @Test
    fun onlyTheOwnerApprovesOwnExpensesAndAClosedTripRefuses() {
        // As the owner, ana grants herself the trip and may approve her own expense.
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        tripFor("ana")
        open("Gastos")
        addExpense("Peaje", "1500", transfer = false)
        review(0, "Aprobar")
        assertEquals("APPROVED", MoneyTestKit.stored("revisionesGastos").single()["veredicto"])
        open("Bultos")
        fillParcel("1000", null)
        compose.click("Transferencia")
        attachPhoto()
        compose.click("Guardar bulto")

        // A settled trip takes no parcel or expense in and confirms no transfer; its expenses are still reviewed.
        MoneyTestKit.setStatus(TripStatus.SETTLED)
        // Once the trip is SETTLED, no parcel can be added, confirming the transfer ends in the
        // closed-parcels message, no expense can be added, and Observar is still offered.
        assertEquals(0, compose.count("Cargar un bulto"))
        compose.click("Transferencias")
        compose.click("Confirmar transferencia")
        compose.click("Sí, verificar")
        assertEquals(1, compose.count("sus bultos quedaron cerrados"))
        open("Gastos")
        assertEquals(0, compose.count("Cargar un gasto"))
        assertEquals(1, compose.count("Observar"))
        // An approved trip's expenses are no longer reviewed.
        MoneyTestKit.setStatus(TripStatus.APPROVED)
        compose.waitForIdle()
        assertEquals(0, compose.count("Observar"))
    }

    @Test
    fun aSeatSoldOnTheMapShowsInTheAuditLog() {
        // The fleet is written into the company's coches first, so that coach 06 of the trip built
        // by tripWithSales has a seat plan to draw.
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        val (company, _) = CloudStore.children("empresas").single()
        CoachRegistry.belraTorFleet().forEach { CloudStore.set("$company/coches/${CloudFleet.documentId(it)}", CloudFleet.encode(it)) }
        MoneyTestKit.tripWithSales(compose)
        compose.openTripScreen("Mapa de asientos")
        compose.click("1")
        // The sale is made through its three steps on the map: passenger data, then price, then
        // save.
        compose.click("Vender este asiento")
        type("Número de documento", "30111222")
        type("Apellido", "Paz")
        type("Nombre", "Ana")
        compose.click("Seguir")
        type("Precio", "1000")
        compose.click("Seguir")
        compose.click("Guardar la venta")
        compose.click("Viajes")
        compose.openTripScreen("Auditoría")
        // The audit log names the sale by coach, deck and seat.
        assertEquals(1, compose.count("Venta · Interno 06 · Planta alta · Asiento 1"))
    }
}
