/*
 * Runs trip payments end to end from sign-in. An owner collects one seat in cash and another by
 * transfer with a receipt photo. The owner then voids the cash payment, cancels the transfer's
 * sale and resells the freed seat on the map. An admin verifies or rejects transfers from the
 * inbox. Checks read the stored "cobros" documents from CloudStore as well as the screen, which
 * pins down the field names and statuses written.
 */
package com.belrator.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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
import com.belrator.app.cloud.MoneyChanges
import com.belrator.app.dashboard.UserRole
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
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

/** Trip payments (collect, void, cancel a sale) and the transfers inbox, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_SCREEN)
class PaymentsTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Gathers the payment documents of every trip of every company under "cobros".
     */
    private fun payments() = MoneyTestKit.stored("cobros")

    @Test
    fun anOwnerCollectsInCashAndByTransferVoidsAPaymentAndCancelsASale() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        MoneyTestKit.tripWithSales(compose, "Paz", "Gil")
        compose.openTripScreen("Cobros")
        // The first seat is collected for the full 1000 fare with no method picked. The partition
        // below shows this payment stored as EFECTIVO.
        compose.onAllNodesWithText("Cobrar").onFirst().performClick()
        compose.click("Cobrar $ 1.000")
        // Gil pays by transfer, with the photo of its receipt.
        compose.click("Cobrar")
        compose.click("Transferencia")
        compose.click("Galería")
        val photo = File(compose.activity.cacheDir, "comprobante.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The photo is handed over once compressed and sealed into the phone's receipts.
        compose.waitUntil(5_000) { File(compose.activity.filesDir, "comprobantes").list().orEmpty().isNotEmpty() }
        compose.click("Cobrar $ 1.000")
        // Splits on "forma": the cash payment is CONFIRMED at once. The transfer waits in
        // PENDING_VERIFICATION with a non-blank receipt reference.
        val (cash, transfer) = payments().partition { it["forma"] == "EFECTIVO" }
        assertEquals("CONFIRMED", cash.single()["estado"])
        assertEquals("PENDING_VERIFICATION", transfer.single()["estado"])
        assertTrue((transfer.single()["comprobante"] as String).isNotBlank())

        // The cash payment is voided with its reason: a reversal is added.
        compose.click("Todos 2")
        compose.click("Paz, Ana")
        compose.onAllNodesWithText("Anular cobro").onFirst().performClick()
        // The reason goes into the last editable field, the one in the void dialog opened last.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Pagó dos veces")
        compose.click("Confirmar anulación")
        // Voiding adds a separate VOIDED document that carries the reason in "motivo" and the
        // voided payment's reference in "anulaA".
        val reversal = payments().single { it["estado"] == "VOIDED" }
        assertEquals("Pagó dos veces", reversal["motivo"])
        assertTrue((reversal["anulaA"] as String).isNotBlank())

        // Gil's whole sale is cancelled: its transfer is reversed and the seat's records closed.
        compose.click("Gil, Ana")
        compose.click("Cancelar la venta")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Desiste del viaje")
        compose.click("Cancelar la venta")
        // Cancelling Gil's sale also reverses his transfer, so VOIDED documents number two.
        // Exactly one "cierres" record is written.
        assertEquals(2, payments().count { it["estado"] == "VOIDED" })
        assertEquals(1, MoneyTestKit.stored("cierres").size)

        // Gil's seat is free again: out of the trip's sold seats and to collect, and sold anew on the map.
        compose.click("Viajes")
        // With seat 2 freed, the trips list must show each of these labels exactly once.
        listOf("1 vendido · 0 reservados", "$ 1.000").forEach { assertEquals(it, 1, compose.count(it)) }
        val (company, _) = CloudStore.children("empresas").single()
        // Every coach of belraTorFleet is written under the company's "coches", so the seat map
        // has coaches to draw.
        CoachRegistry.belraTorFleet().forEach { CloudStore.set("$company/coches/${CloudFleet.documentId(it)}", CloudFleet.encode(it)) }
        compose.openTripScreen("Mapa de asientos")
        // The description begins with "Asiento 2,", so a substring match finds seat 2 whatever
        // follows.
        compose.onNodeWithContentDescription("Asiento 2,", substring = true).performClick()
        compose.click("Vender este asiento")
        listOf("Número de documento" to "28999888", "Apellido" to "Vera", "Nombre" to "Eva").forEach { (field, text) ->
            compose.onNodeWithText(field).performTextInput(text)
        }
        compose.click("Seguir")
        compose.onNodeWithText("Precio").performTextInput("900")
        compose.click("Seguir")
        compose.click("Guardar la venta")
        // The seat document IDA_ALTA_2 holds the new passenger. The surname typed as "Vera" is
        // stored as "VERA".
        assertEquals("VERA", (CloudStore.read("$company/viajes/v1/butacas/IDA_ALTA_2")!!["pasajero"] as Map<*, *>)["apellido"])
    }

    @Test
    fun transfersWaitInTheInboxUntilAnAdminVerifiesOrRejectsThem() {
        // The admin signs in as "bea". The owner's account id is read from the session, so the
        // transfers are registered by the owner and not by the admin who verifies them.
        compose.signIn(CloudTestKit.member(UserRole.ADMIN, user = "bea"))
        val member = CloudSessions.repository(compose.activity).session.value as CloudSession.Member
        val owner = member.accounts.single { it.role == UserRole.OWNER }.id
        val trip = MoneyTestKit.tripWithSales(compose, "Paz", "Gil")
        val transfers = listOf(1, 2).map { seat ->
            PaymentRecord(
                "PAY|$seat", trip.id, SeatAssignmentKey("06", SelectedDeck.UPPER, seat), 400, PaymentMethod.TRANSFERENCIA,
                PaymentStatus.PENDING_VERIFICATION, registeredByAccountId = owner,
            )
        }
        runBlocking { CompanyRepositories.repository(compose.activity).saveMoney(MoneyChanges.payments(emptyList(), transfers)) }
        compose.waitForIdle()
        // The inbox entry's description counts both pending transfers.
        compose.onNodeWithContentDescription("Transferencias, 2 por verificar").assertExists()

        // A closed trip takes no money in.
        MoneyTestKit.setStatus(TripStatus.SETTLED)
        compose.click("Transferencias")
        compose.onAllNodesWithText("Verificar").onFirst().performClick()
        compose.click("Verificar")
        assertEquals(1, compose.count("no se le puede acreditar plata"))

        // Back in PREPARATION, the first transfer is verified and the second rejected with a
        // reason. That leaves one CONFIRMED and one REJECTED document, sorted so the check does
        // not depend on read order.
        MoneyTestKit.setStatus(TripStatus.PREPARATION)
        compose.onAllNodesWithText("Verificar").onFirst().performClick()
        compose.click("Verificar")
        compose.click("Rechazar")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("No llegó al banco")
        compose.click("Rechazar")
        assertEquals(listOf("CONFIRMED", "REJECTED"), payments().map { it["estado"] }.sortedBy { it as String })
        assertEquals("No llegó al banco", payments().single { it["estado"] == "REJECTED" }["motivo"])
        // No "por verificar" text is left once neither transfer is pending.
        assertEquals(0, compose.count("por verificar"))

        // A seller has no inbox to verify from.
        compose.signOut()
        // The CEO "ana" makes a seller account, which is redeemed as "cami". A seller has no
        // inbox, so "Transferencias" never shows.
        MoneyTestKit.addAccount(UserRole.SELLER, "cami", "Cami")
        compose.signIn("cami")
        assertEquals(0, compose.count("Transferencias"))
    }
}
