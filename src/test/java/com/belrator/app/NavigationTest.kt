package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrator.app.dashboard.UserRole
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

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun systemBack() {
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
        assertEquals(0, count("Cerrar sesión"))

        systemBack()
        compose.onNodeWithText("Cerrar sesión").assertExists()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Ana").assertExists()
    }

    @Test
    fun theTripsTabOpensTheListAfterATripWasOpenedFromTheMenu() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        MoneyTestKit.tripWithSales(compose, "Paz")
        compose.openTripScreen("Resumen del viaje")
        compose.onNodeWithText("Volver a los viajes").assertExists()
        compose.click("Inicio")
        compose.click("Viajes")
        assertEquals(0, count("Volver a los viajes"))
    }

    @Test
    fun aSellerGetsNoMenuOfEditorScreens() {
        compose.signIn(CloudTestKit.member(UserRole.SELLER, user = "bea"))
        compose.onNodeWithText("Hola, Bea").assertExists()
        assertEquals(0, count("Más"))
        assertEquals(0, count("Cuentas"))
        compose.onNodeWithText("Mi cuenta").performClick()
        compose.onNodeWithText("Cerrar sesión").assertExists()
        compose.onNodeWithText("Inicio").performClick()
        compose.onNodeWithText("Hola, Bea").assertExists()
    }
}
