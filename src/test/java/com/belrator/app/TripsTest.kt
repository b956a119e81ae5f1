/*
 * Exercises the trips list and a trip's sheet on MainActivity. An owner creates, edits, moves
 * through its statuses, archives, restores and deletes trips; a seller sees only the trip granted
 * to her; the passenger list is searched, opened on the seat map and shared as a PDF; and the
 * usage brake refuses a status change. Trips are made through the UI with createTrip, while sales
 * and the brake are written straight through the repositories or CloudStore. Results are checked
 * on screen and in the store through stored().
 */
package com.belrator.app

import android.content.Intent
import android.net.Uri
import java.io.File
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessions
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.SeatOccupancy
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.dashboard.UserRole
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.stubs.CloudStore
import com.belrator.stubs.ShadowPdfDocument
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class TripsTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts the matching nodes, so an absent text gives 0 instead of failing as an assertion
     * would.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun click(text: String) {
        // Takes the last match, so a text on two nodes, such as a button and its confirmation,
        // does not fail as onNodeWithText would; waiting for idle lets the click's effects settle
        // before the next step.
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    /** The trips stored in the cloud: destination to status (and " archivado"). */
    private fun stored(): Map<String, String> =
        CloudStore.children("empresas").flatMap { (company, _) -> CloudStore.children("$company/viajes") }
            .associate { (_, data) -> data["destino"] as String to "${data["estado"]}" + if (data["archivado"] == true) " archivado" else "" }

    /** From the trips list: a new trip from [from] to [to] of next month (the calendar stays on that month); ends on its sheet. */
    private fun createTrip(destination: String, from: String = "10", to: String = "12") {
        click("Nuevo viaje")
        // Only the default range moves the calendar to next month. A trip with other days relies
        // on the calendar having stayed there from an earlier call, as with Cachi on 20 to 22
        // after Cafayate on 10 to 12.
        if (from == "10") click("›")
        click(from)
        click(to)
        compose.onNodeWithText("Origen").performTextInput("Salta")
        compose.onNodeWithText("Destino").performTextInput(destination)
        click("Guardar viaje")
    }

    @Test
    fun anOwnerCreatesEditsMovesArchivesRestoresAndDeletesTrips() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        click("Viajes")
        createTrip("Cafayate")
        click("Volver a los viajes")
        createTrip("Cachi", "20", "22")
        click("Editar viaje")
        // The destination field still holds Cachi, so the text is replaced rather than appended
        // to.
        compose.onNodeWithText("Cachi").performTextReplacement("Iruya")
        click("Guardar viaje")
        compose.onNodeWithText("Salta → Iruya").assertExists()
        click("Marcar en viaje")
        click("Confirmar")
        click("Pasar a Pendiente de rendición")
        click("Pasar a Rendido")
        click("Pasar a Aprobado")
        // Cafayate was never moved, so it stays in PREPARATION while Iruya reached APPROVED.
        assertEquals(mapOf("Cafayate" to "PREPARATION", "Iruya" to "APPROVED"), stored())

        // Its status changes are records: the trip is archived, and restored from the archive.
        click("Sacar de la lista")
        // The second tap confirms; a trip with status changes is archived, not deleted.
        click("Sacar de la lista")
        assertEquals("APPROVED archivado", stored()["Iruya"])
        click("Archivados")
        click("Devolver a la lista")
        assertEquals("APPROVED", stored()["Iruya"])
        // The empty one is deleted.
        click("Lista")
        click("Salta → Cafayate")
        // Cafayate has no status changes, so the same two taps remove it from the store
        // altogether.
        click("Sacar de la lista")
        click("Sacar de la lista")
        assertEquals(setOf("Iruya"), stored().keys)
    }

    @Test
    fun aSellerSeesOnlyTheTripGrantedToItAndCannotCreateOrRemoveTrips() {
        compose.signIn(CloudTestKit.member(UserRole.SELLER, user = "bea"))
        click("Mi cuenta")
        click("Cerrar sesión")
        // Confirms the sign-out; Bea's account now exists for the owner to grant a trip to.
        click("Cerrar sesión")
        compose.signIn("ana")
        click("Viajes")
        createTrip("Cafayate")
        click("Volver a los viajes")
        createTrip("Cachi", "20", "22")
        click("Administrar permisos")
        // The first Dar acceso entry grants access on Cachi, whose sheet createTrip left open.
        compose.onAllNodesWithText("Dar acceso").onFirst().performClick()
        compose.waitForIdle()
        click("Más")
        click("Mi cuenta")
        click("Cerrar sesión")
        click("Cerrar sesión")

        compose.signIn("bea")
        click("Viajes")
        // Bea sees neither the trip she was not granted nor the controls for creating, removing or
        // editing trips.
        assertEquals(0, count("Salta → Cafayate"))
        assertEquals(0, count("Nuevo viaje"))
        click("Salta → Cachi")
        assertEquals(0, count("Sacar de la lista"))
        assertEquals(0, count("Editar viaje"))
    }

    /**
     * Uses the PdfDocument shadow that keeps drawn text, so the shared file contains the
     * passengers' names.
     */
    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun thePassengerListIsSearchedOpensTheSeatMapAndIsSharedAsAPdf() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        click("Viajes")
        createTrip("Cafayate")
        val member = CloudSessions.repository(compose.activity).session.value as CloudSession.Member
        val company = CompanyRepositories.repository(compose.activity)
        val trip = company.data.value.trips.single()
        // Creates two sales, Paz on seat 1 and Gil on seat 2. Each document number ends with the
        // seat, giving 30111221 and 30111222, and each passenger is registered by the signed-in
        // account.
        val sales = listOf("Paz" to 1, "Gil" to 2).map { (last, seat) ->
            val passenger = Passenger(last, "Ana", PassengerDocumentType.DNI, "3011122$seat", registeredByAccountId = member.accountId)
            SeatWrite(SeatAssignmentKey("06", SelectedDeck.UPPER, seat), null, SeatOccupant(SeatOccupancy.SALE, passenger))
        }
        // SeatSaveAction is invoked as a function inside runBlocking, which waits for the save to
        // finish before the UI is checked.
        runBlocking { SeatSaveAction(company, trip, sales, emptyList())() }
        compose.waitForIdle()
        click("Más")
        click("Pasajeros")
        // The lower-case query must still find Gil, Ana and leave Paz, Ana out.
        compose.onNodeWithText("Buscar pasajero").performTextInput("gil")
        compose.waitForIdle()
        assertEquals(0, count("Paz, Ana"))
        click("Gil, Ana")
        click("Ver en el mapa")
        compose.onNodeWithText("Mapa de asientos").assertExists()

        // The back press must run on the main thread, so it goes through runOnUiThread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        click("Compartir la lista de ida")
        compose.onAllNodesWithText("Compartir").onFirst().performClick()
        compose.waitForIdle()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is read as ISO-8859-1, the encoding the shadow writes, so the names are found
        // as plain text.
        val pdf = File(compose.activity.cacheDir, "exportaciones/${uri.lastPathSegment}").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && "Gil" in pdf && "Paz" in pdf)
    }

    @Test
    fun theUsageBrakeRefusesAStatusChange() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        click("Viajes")
        createTrip("Cafayate")
        val (company, _) = CloudStore.children("empresas").single()
        // The brake is written straight into the company document, not reported through the app.
        CloudStore.update(company, mapOf("frenadaPorUso" to true))
        compose.waitForIdle()
        click("Marcar en viaje")
        click("Confirmar")
        // Refused here, with the brake's notice, before the cloud is asked.
        compose.onNodeWithText("Entendido").assertExists()
        assertEquals(mapOf("Cafayate" to "PREPARATION"), stored())
    }
}
