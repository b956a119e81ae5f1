/*
 * Checks navigation between screens for a signed-in member. Side screens opened from "Más" stack
 * up, so system back and the "Volver" arrow retrace the way. A recreation keeps "Mi cuenta" or a
 * trip's seat map open, and the trips tab drops a trip opened from the menu. Home shows pending
 * transfers and a passenger search, and a seller gets no "Más" menu. Trips and payments are saved
 * through the app's own repositories, then the UI is awaited before any lookup.
 */
package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.MoneyChanges
import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class NavigationTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts whole-text matches, so asserting zero proves a label is absent without a lookup that
     * fails.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun systemBack() {
        // The back press is dispatched on the UI thread, where the dispatcher runs. It takes the
        // same path as the system back button.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun sideScreensOpenFromTheMenuAndBackRestoresThePreviousOne() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        compose.onNodeWithText("Hola, Ana").assertExists()
        compose.onNodeWithText("Más").performClick()
        compose.onNodeWithText("Mi cuenta").performClick()
        compose.onNodeWithText("Cerrar sesión").assertExists()
        compose.onNodeWithText("Más").performClick()
        compose.onNodeWithText("Cuentas").performClick()
        compose.waitForIdle()
        // Zero here means "Cuentas" replaced "Mi cuenta" rather than showing alongside it.
        assertEquals(0, count("Cerrar sesión"))

        // Back from "Cuentas" must bring "Mi cuenta" back, and "Volver" from there must lead home.
        systemBack()
        compose.onNodeWithText("Cerrar sesión").assertExists()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Ana").assertExists()
    }

    @Test
    fun aRecreationComesBackToMyAccountAndToTheTripsSeatMap() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        MoneyTestKit.tripWithSales(compose)
        compose.click("Más")
        compose.click("Mi cuenta")
        // Recreating on "Mi cuenta" must land there again. The second recreation, made on the
        // trip's seat map, must keep the map, whose "FRENTE" label is looked for.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Cerrar sesión").assertExists()
        compose.click("Inicio")
        compose.openTripScreen("Mapa de asientos")
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("FRENTE").assertExists()
    }

    @Test
    fun theTripsTabOpensTheListAfterATripWasOpenedFromTheMenu() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        MoneyTestKit.tripWithSales(compose, "Paz")
        compose.openTripScreen("Resumen del viaje")
        compose.onNodeWithText("Volver a los viajes").assertExists()
        compose.click("Inicio")
        compose.click("Viajes")
        // After a trip was opened from the menu, the "Viajes" tab shows the list, not that trip's
        // screen, so its back link is gone.
        assertEquals(0, count("Volver a los viajes"))
    }

    @Test
    fun homeFindsAPassengerAndListsThePendingsAndTheTripsAhead() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        val trip = MoneyTestKit.tripWithSales(compose, "Paz", "Gil")
        // The 400 transfer awaits verification on seat 2 of the upper deck of coach "06". That is
        // Gil's seat, since tripWithSales numbers seats from 1 in surname order. Home should then
        // show one transfer to verify.
        val transfer = PaymentRecord(
            "PAY|2", trip.id, SeatAssignmentKey("06", SelectedDeck.UPPER, 2), 400, PaymentMethod.TRANSFERENCIA, PaymentStatus.PENDING_VERIFICATION,
        )
        runBlocking { CompanyRepositories.repository(compose.activity).saveMoney(MoneyChanges.payments(emptyList(), listOf(transfer))) }
        compose.waitForIdle()
        compose.onNodeWithText("Salta → Cafayate").assertExists()
        compose.click("1 transferencia por verificar")
        compose.onNodeWithText("Verificar").assertExists()
        compose.click("Inicio")
        // The lower-case "gil" must still find Gil. His document 30111221 comes from tripWithSales
        // appending each passenger's index, here 1. The result opens his upper-deck seat 2.
        compose.onNodeWithText("Nombre, apellido o documento").performTextInput("gil")
        compose.click("Gil, Ana · 30111221")
        compose.onNodeWithText("Ida · Planta alta · Asiento 2", substring = true).assertExists()
    }

    @Test
    fun aSellerGetsNoMenuOfEditorScreens() {
        compose.signIn(CloudTestKit.member(UserRole.SELLER, user = "bea"))
        compose.onNodeWithText("Hola, Bea").assertExists()
        // A seller sees "Mi cuenta" directly in the bar, with neither "Más" nor "Cuentas".
        assertEquals(0, count("Más"))
        assertEquals(0, count("Cuentas"))
        compose.onNodeWithText("Mi cuenta").performClick()
        compose.onNodeWithText("Cerrar sesión").assertExists()
        compose.onNodeWithText("Inicio").performClick()
        compose.onNodeWithText("Hola, Bea").assertExists()
    }
}
