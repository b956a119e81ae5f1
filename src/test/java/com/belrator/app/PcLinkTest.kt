/*
 * Drives MainActivity under Robolectric to check the phone's side of a PC link: entering a PC by
 * scanning its QR code, closing that session, and answering requests a PC leaves in the cloud
 * stub. Scans are faked through system properties named by GmsBarcodeScanning, so each test sets
 * the QR or PDF417 text just before tapping the button that scans, and the @After hook clears
 * both. Each check either looks for on-screen text by substring or reads the request document
 * under pedidosCelular, which ends with estado LISTO once answered.
 */
package com.belrator.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrator.app.dashboard.UserRole
import com.belrator.stubs.Backend
import com.belrator.stubs.CloudStore
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The PC link: a PC let in and closed, and what a PC asks the phone for (a DNI, a receipt photo). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class PcLinkTest {
    /**
     * CloudRule has order 0, so it wraps the compose rule and the cloud stub is in place before
     * MainActivity is launched.
     */
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Text handed to the faked PDF417 scan in the first test; the answer it produces must carry
     * 30111222 as documento and PEREZ as apellido.
     */
    private val dni = "00123@PEREZ@JUAN@M@30111222@A@01/01/1990@01/01/2020@000"

    /**
     * Clears both fake scanner codes after every test, so a value set in one test is not read by a
     * later one.
     */
    @After
    fun noCodes() {
        System.clearProperty(GmsBarcodeScanning.QR_SETTING)
        System.clearProperty(GmsBarcodeScanning.PDF417_SETTING)
    }

    /**
     * Clicks the last node carrying exactly this text, since a label can be on screen more than
     * once, then waits until the UI is idle.
     */
    private fun tap(text: String) {
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    /**
     * Signs in an owner and reads back the single company and single account the stub then holds,
     * as bare ids: the company path's text after its first slash and the account path's last
     * segment; single() fails the test if there are more or none.
     */
    private fun signedInCeo(): Pair<String, String> {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        val company = CloudStore.children("empresas").single().first
        return company.substringAfter('/') to CloudStore.children("$company/cuentas").single().first.substringAfterLast('/')
    }

    @Test
    fun letsAPcInClosesItAndSendsTheDniItAsksFor() {
        val (company, account) = signedInCeo()
        tap("Más")
        tap("Entrar en la PC")
        System.setProperty(GmsBarcodeScanning.QR_SETTING, "rutacash://pc/entrar?id=" + Backend.openPcLink("PC de la oficina"))
        tap("Leer el código de la PC")
        shows("¿Entrar en la PC como Ana Paz?")
        tap("Entrar")
        shows("Listo, ya entraste en la PC.")
        shows("PC de la oficina")
        tap("Cerrar")
        shows("Ninguna. Cuando entres en una PC")

        // Opens a DNI request from the PC for this account and trip t1; the next scan reads a QR
        // pointing at it (company in e, request id in id) and then the PDF417 code, both set
        // before the tap.
        val request = Backend.openPcRequest(company, account, "DNI", "t1")
        System.setProperty(GmsBarcodeScanning.QR_SETTING, "rutacash://pc/pedido?e=$company&id=$request")
        System.setProperty(GmsBarcodeScanning.PDF417_SETTING, dni)
        tap("Leer el código de la PC")
        shows("Listo, ya está en la PC.")
        val answer = CloudStore.read("empresas/$company/pedidosCelular/$request")!!
        assertEquals(listOf("LISTO", "30111222", "PEREZ"), listOf(answer["estado"], answer["documento"], answer["apellido"]))
    }

    @Test
    fun answersTheReceiptPhotoAPcAsksFor() {
        val (company, account) = signedInCeo()
        val request = Backend.openPcRequest(company, account, "COMPROBANTE", "t1")
        compose.waitForIdle()
        shows("La PC te pide la foto de un comprobante")
        val photo = File(compose.activity.cacheDir, "recibo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        tap("Galería")
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The photo is read and sent on background threads.
        repeat(200) { if (CloudStore.read("empresas/$company/pedidosCelular/$request")?.get("estado") != "LISTO") { Thread.sleep(50); compose.waitForIdle() } }
        shows("Listo, ya está en la PC.")
        tap("Listo")
    }
}
