/*
 * Runs the trip cash and settlement flows end to end on MainActivity. A seller with capabilities
 * on a trip collects a fare, hands the cash to an admin and submits her settlement; the admin then
 * confirms it and exports it as CSV. An owner rejects a handover with a reason, is told that
 * owners do not submit, and cannot confirm once the trip is settled. Each step is checked on
 * screen by counting texts, and in the records read back through MoneyTestKit.stored.
 */
package com.belrator.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessions
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.TripChanges
import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripStatus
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

/** The trip settlement ("Rendición") and trip cash ("Caja"), from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_SCREEN)
class SettlementTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * These are the stored handovers; the tests read their de, para, importe, clase, estado, nota
     * and motivo fields.
     */
    private fun cash() = MoneyTestKit.stored("caja")

    /** A grantee's trip screen lists its entries itself (no "Más"). */
    private fun openAsGrantee(entry: String) {
        compose.click("Viajes")
        compose.click("Salta → Cafayate")
        compose.click(entry)
    }

    @Test
    fun aSellerHandsOverTheCashSheCollectedToAnAdminWhoConfirmsItAndExportsTheSettlement() {
        val admin = CloudTestKit.member(UserRole.ADMIN, user = "bea")
        MoneyTestKit.addAccount(UserRole.SELLER, "cami", "Cami")
        compose.signIn(admin)
        // The admin lets the seller collect, hand over cash and submit on a trip with one sale.
        val member = CloudSessions.repository(compose.activity).session.value as CloudSession.Member
        // single() requires exactly one seller account, the one addAccount made for Cami.
        val seller = member.accounts.single { it.role == UserRole.SELLER }.id
        val trip = MoneyTestKit.tripWithSales(compose, "Paz")
        val grant = TripAccountGrant(
            seller,
            setOf(TripCapability.VIEW_PASSENGERS, TripCapability.COLLECT_PAYMENTS, TripCapability.MANAGE_CASH, TripCapability.SUBMIT_SETTLEMENT),
        )
        // runBlocking waits for the save, so the grant is stored before the admin signs out; the
        // trip is passed both as it was and with the grant added.
        runBlocking {
            CompanyRepositories.repository(compose.activity)
                .saveTrips(TripChanges.between(listOf(trip), listOf(trip.copy(accountGrants = listOf(grant)))))
        }
        compose.signOut()

        compose.signIn("cami")
        openAsGrantee("Cobros")
        compose.onAllNodesWithText("Cobrar").onFirst().performClick()
        // The amount button shows the fare with a dot for thousands, so 1000 appears as $ 1.000.
        compose.click("Cobrar $ 1.000")
        // Home keeps her cash of the trip until she hands it over.
        compose.click("Inicio")
        assertEquals(1, compose.count("Para entregar $ 1.000"))
        openAsGrantee("Rendición")
        assertEquals(1, compose.count("Pasajes que cobraste en efectivo"))
        assertEquals(1, compose.count("Te queda para entregar"))
        compose.click("Entregar efectivo")
        compose.click("Bea Sol · Administrador")
        // This is the last editable field on screen, the note of the handover.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Fin del viaje")
        compose.click("Entregar $ 1.000")
        val handover = cash().single()
        // The record goes from the seller's account to the admin's, with 1000 as a whole number,
        // of class SETTLEMENT, and still DECLARED until the admin confirms it.
        assertEquals(listOf(seller, member.accountId, 1000L, "SETTLEMENT", "DECLARED", "Fin del viaje"),
            listOf(handover["de"], handover["para"], handover["importe"], handover["clase"], handover["estado"], handover["nota"]))
        compose.click("Presentar mi rendición")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Todo entregado")
        compose.click("Presentar provisional")
        val submission = MoneyTestKit.stored("rendiciones").single()
        assertEquals(listOf(seller, "Todo entregado"), listOf(submission["cuenta"], submission["nota"]))
        compose.signOut()

        // The admin confirms it in the trip cash and exports the settlement as CSV.
        compose.signIn("bea")
        compose.openTripScreen("Caja")
        assertEquals(1, compose.count("Cami Sol te entregó"))
        compose.click("Recibí, lo tengo")
        assertEquals("CONFIRMED", cash().single()["estado"])
        compose.click("Más")
        compose.click("Rendición")
        compose.onAllNodesWithText("Excel").onLast().performClick()
        compose.waitForIdle()
        // This is the chooser intent that Robolectric recorded as started; the actual send intent
        // is inside it under EXTRA_INTENT.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is read from the cache's exportaciones folder by the URI's last path segment,
        // which must therefore be the file's name.
        val csv = File(File(compose.activity.cacheDir, "exportaciones"), uri.lastPathSegment!!).readText()
        assertTrue(csv, csv.contains("\"Rendición del viaje\""))
        // The CSV is passed as the assertion message, so a failure prints it; its values are
        // quoted and separated by semicolons.
        assertTrue(csv, csv.contains("\"Cami Sol\";\"1000\";\"0\";\"0\";\"0\";\"0\";\"1000\";\"0\";"))
    }

    @Test
    fun anOwnerRejectsAHandoverWithItsReasonAndCanNeitherSubmitNorConfirmOnAClosedTrip() {
        compose.signIn(CloudTestKit.member(UserRole.ADMIN, user = "bea"))
        MoneyTestKit.tripWithSales(compose, "Paz")
        compose.openTripScreen("Caja")
        // There are two road-cash handovers. Each amount is typed without its thousands dot, so
        // 5.000 is typed as 5000, and the button then reads Entregar $ 5.000.
        for (amount in listOf("5.000", "2.000")) {
            compose.click("Dar caja para el camino")
            compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(amount.replace(".", ""))
            compose.click("Entregar $ $amount")
        }
        // Both handovers wait for the receiver, in state DECLARED, before the owner signs in.
        assertEquals(listOf("DECLARED", "DECLARED"), cash().map { it["estado"] })
        compose.signOut()

        // The owner's home lists them as pending; the row opens the trip cash, not the settlement.
        compose.signIn("ana")
        compose.click("2 entregas de caja sin confirmar")
        // The absence of the Rendición text shows that the pending row opened the cash screen.
        assertEquals(0, compose.count("Rendición"))
        compose.onAllNodesWithText("Rechazar").onFirst().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Nunca me la dieron")
        compose.click("Rechazar")
        val rejected = cash().single { it["estado"] == "REJECTED" }
        assertEquals("Nunca me la dieron", rejected["motivo"])

        // The owner does not submit a settlement: it ends with her.
        compose.click("Más")
        compose.click("Rendición")
        compose.click("Presentar mi rendición")
        compose.click("Presentar provisional")
        assertEquals(1, compose.count("El Gerente y los Administradores no rinden"))
        assertTrue(MoneyTestKit.stored("rendiciones").isEmpty())

        // Once the trip is settled its cash is closed: the other handover cannot be confirmed.
        compose.click("Más")
        compose.click("Caja")
        // The status changes while the cash screen is open, so the next confirmation meets a
        // closed trip.
        MoneyTestKit.setStatus(TripStatus.SETTLED)
        compose.click("Recibí, lo tengo")
        assertEquals(1, compose.count("su caja quedó cerrada"))
        // The states are sorted so the check does not depend on the order the store returns; one
        // handover stayed DECLARED and the other was rejected.
        assertEquals(listOf("DECLARED", "REJECTED"), cash().map { it["estado"] as String }.sorted())
    }
}
