/*
 * Signs an owner into a company whose monthly read limit is 1 and whose trial ends in three days.
 * It then checks the trial notice, the brake notices, the refusal of a new account and the usage
 * screen. It also checks that the brake still shows after signing out and back in.
 */
package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.app.dashboard.UserRole
import com.belrator.stubs.CloudStore
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Subscription notice, usage report and brake, and the usage screen from the menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class UsageTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String) {
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    @Test
    fun aCompanyOverItsReadLimitIsStoppedAndStaysStopped() {
        val user = CloudTestKit.member(UserRole.OWNER)
        val company = CloudStore.children("empresas").single().first
        // Three days ahead is 3 × 24 × 3,600,000 ms = 259,200,000 ms, which the trial notice shows
        // as 3 días.
        val threeDays = System.currentTimeMillis() + 3 * 24 * 3600_000L
        // The read limit is 1, so a single counted read already reaches it.
        CloudStore.update(company, mapOf("limites" to mapOf("lecturas" to 1L), "plazoHasta" to threeDays))
        compose.signIn(user)
        shows("La prueba gratis termina en 3 días")
        shows("Llegaste al límite de lecturas del mes de tu plan.")
        shows("La empresa llegó al 100 % de las lecturas del mes de su plan.")

        tap("Más")
        tap("Cuentas")
        tap("Crear cuenta")
        compose.onNodeWithText("Nombre").performTextInput("Bea")
        compose.onNodeWithText("Apellido").performTextInput("Sol")
        tap("Crear cuenta")
        // The account creation is refused while the company is stopped.
        shows("no están en un estado que permita esta acción")

        tap("Más")
        tap("Uso de la empresa")
        shows("Cuánto lleva usado la empresa de su plan.")
        tap("Cerrar")

        tap("Más")
        tap("Mi cuenta")
        tap("Cerrar sesión")
        tap("Cerrar sesión")
        compose.signIn(user)
        shows("Llegaste al límite de lecturas del mes de tu plan.")
    }
}
