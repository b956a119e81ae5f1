/*
 * Drives a signed-in owner's "Mi cuenta" screen. A password change is refused for a wrong current
 * password and then accepted. The light and dark appearances are checked against the navigation
 * bar, and must survive an activity recreation. The test ends by signing in again with the new
 * password. Each tap clicks the last matching node and then waits for the UI to settle.
 */
package com.belrator.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import com.belrator.app.dashboard.UserRole
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class MyAccountTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String) {
        // When a label shows more than once, as "Cerrar sesión" does once its confirmation opens,
        // the last match is the one tapped.
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    private fun lightNavigationBar(): Boolean {
        val activity = compose.activity
        // This is true when the navigation bar draws dark icons for a light background. It
        // therefore shows which appearance the app applied to the window.
        return WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightNavigationBars
    }

    @Test
    fun changesOwnPasswordAfterAWrongOneIsRefusedAndKeepsTheAppearance() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        tap("Más")
        tap("Mi cuenta")
        compose.onNodeWithText("Versión 1.0.16 (160)", substring = true).assertExists()

        compose.onNodeWithText("Contraseña actual").performTextInput("otra12345")
        compose.onNodeWithText("Nueva contraseña").performTextInput("nueva12345")
        compose.onNodeWithText("Repetir nueva contraseña").performTextInput("nueva12345")
        tap("Cambiar contraseña")
        compose.onNodeWithText("Usuario o contraseña incorrectos.").assertExists()
        // Replacement swaps the wrong password for the right one. performTextInput would append to
        // the text already typed.
        compose.onNodeWithText("Contraseña actual").performTextReplacement(CloudTestKit.PASSWORD)
        tap("Cambiar contraseña")
        compose.onNodeWithText("Contraseña actualizada.").assertExists()

        tap("Futurista claro")
        assertTrue(lightNavigationBar())
        tap("Futurista oscuro")
        assertFalse(lightNavigationBar())
        // Recreating the activity checks that the chosen appearance is read back on start. The
        // check covers both the window's bar and the option shown as selected.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(lightNavigationBar())
        tap("Más")
        tap("Mi cuenta")
        compose.onNodeWithText("Futurista oscuro").assertIsSelected()

        // The first tap opens the confirmation and the second confirms it.
        tap("Cerrar sesión")
        tap("Cerrar sesión")
        compose.signIn("ana", "nueva12345")
        compose.onNodeWithText("Hola, Ana").assertExists()
    }
}
