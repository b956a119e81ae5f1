/*
 * Checks the trip's exports through MainActivity under Robolectric, with PdfDocument shadowed by
 * ShadowPdfDocument so the PDFs can be searched as text. Shared files are found through the stream
 * URI of the intent the activity started, whose last segment names a file under
 * cacheDir/exportaciones; saved files go to a content URI whose output stream the test registers.
 * Sales come from MoneyTestKit.tripWithSales with a fare of 4321, printed in the PDFs as 4.321.
 */
package com.belrator.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.belrator.app.cloud.CloudFleet
import com.belrator.app.dashboard.UserRole
import com.belrator.app.fleet.CoachRegistry
import com.belrator.stubs.CloudStore
import com.belrator.stubs.ShadowPdfDocument
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trip's passenger list as the DUT's PDF (shared) and as a PDF saved to a chosen file; a seat's sale receipt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_SCREEN, shadows = [ShadowPdfDocument::class])
class ReportsTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theDutListIsSharedAndTheFullListSavedToAFile() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        MoneyTestKit.tripWithSales(compose, "Paz", "Gil", fare = 4321)
        compose.openTripScreen("Pasajeros")
        // The DUT list: names and documents, no money.
        compose.click("Compartir la lista de ida")
        // Several nodes can read Compartir; the last one is clicked, while the save path below
        // takes the first Guardar.
        compose.onAllNodesWithText("Compartir").onLast().performClick()
        compose.waitForIdle()
        // The started activity is a chooser: the real send intent sits in its EXTRA_INTENT, and
        // that intent's EXTRA_STREAM is the file's URI.
        val share = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val dut = File(compose.activity.cacheDir, "exportaciones/${uri.lastPathSegment}").readText(Charsets.ISO_8859_1)
        assertTrue(dut.startsWith("%PDF") && "Lista para el DUT" in dut && "30111221" in dut)
        // The fare of 4321 would print as 4.321, so its absence shows no amounts reach this list.
        assertFalse("4.321" in dut)

        // The full list saved where the user picks.
        compose.click("Compartir la lista de ida")
        compose.onAllNodesWithText("Guardar").onFirst().performClick()
        compose.waitForIdle()
        val target = Uri.parse("content://documentos/lista.pdf")
        val saved = ByteArrayOutputStream()
        // Registered before the picker result is delivered, so the app's write to this URI lands
        // in saved.
        shadowOf(compose.activity.contentResolver).registerOutputStream(target, saved)
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(target))
        compose.waitForIdle()
        assertEquals(1, compose.count("Lista guardada."))
        assertTrue(saved.toString(Charsets.ISO_8859_1).let { it.startsWith("%PDF") && "Paz" in it && "4.321" in it })
    }

    @Test
    fun aSeatsSaleReceiptGoesToThePassengersWhatsApp() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        MoneyTestKit.tripWithSales(compose, "Paz", fare = 4321)
        val (company, _) = CloudStore.children("empresas").single()
        CoachRegistry.belraTorFleet().forEach { CloudStore.set("$company/coches/${CloudFleet.documentId(it)}", CloudFleet.encode(it)) }
        val (trip, _) = CloudStore.children("$company/viajes").single()
        // The one seat document holding a passenger; the phone is added to that passenger map so
        // the receipt has a chat to go to.
        val (seat, data) = CloudStore.children("$trip/butacas").single { it.second["pasajero"] != null }
        CloudStore.update(seat, mapOf("pasajero" to data["pasajero"] as Map<*, *> + ("telefono" to "0387 15-555-1234")))
        compose.openTripScreen("Mapa de asientos")
        // The trailing comma in Asiento 1, keeps it from matching Asiento 10 or higher.
        compose.onNodeWithContentDescription("Asiento 1,", substring = true).performClick()
        compose.waitForIdle()
        compose.click("Compartir boleto")
        val sent = shadowOf(compose.activity).nextStartedActivity
        // 0387 15-555-1234 becomes 5493875551234: the leading 0 and the 15 drop out, and 54 and 9
        // go in front of area code 387.
        assertEquals(listOf("com.whatsapp", "5493875551234@s.whatsapp.net"), listOf(sent.`package`, sent.getStringExtra("jid")))
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val receipt = File(compose.activity.cacheDir, "exportaciones/${uri.lastPathSegment}").readText(Charsets.ISO_8859_1)
        assertTrue(receipt.startsWith("%PDF") && "Paz, Ana" in receipt && "4.321" in receipt)
        // The chat alone, from the passenger's phone.
        compose.click(" WhatsApp")
        assertEquals("https://wa.me/5493875551234", shadowOf(compose.activity).nextStartedActivity.dataString)
    }
}
