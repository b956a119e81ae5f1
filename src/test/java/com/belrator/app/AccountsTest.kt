package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.app.dashboard.UserRole
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The CEO manages the company's accounts (a SELLER gets no such entry: NavigationTest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class AccountsTest {
    /**
     * Order 0 runs the cloud reset before the order-1 rule launches the activity, so the app
     * starts against an empty backend.
     */
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * When a text matches several nodes, the last one is clicked; «Crear cuenta» is tapped both to
     * open the form and to submit it.
     */
    private fun tap(text: String) {
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    /**
     * A substring match, so the check passes on any node that contains the text.
     */
    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    @Test
    fun ownerCreatesBlocksChangesRoleDeactivatesReactivatesAndRecoversAnAccount() {
        // For OWNER, member returns the user name the CEO redeemed the code with, so the test
        // signs in as the CEO.
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        tap("Más")
        tap("Cuentas")
        tap("Crear cuenta")
        // Refused without a name: what was typed stays in the form.
        compose.onNodeWithText("Apellido").performTextInput("Sol")
        tap("Vendedora")
        tap("Crear cuenta")
        shows("Nombre y apellido son obligatorios.")
        compose.onNodeWithText("Nombre").performTextInput("Bea")
        tap("Crear cuenta")
        shows("Código de activación")
        shows("Para Bea Sol")
        tap("Cerrar")

        tap("Bea Sol")
        tap("Bloquear")
        shows("Estado: Bloqueada")
        tap("Desbloquear")
        shows("Estado: Pendiente de activación")
        tap("Coordinadora")
        shows("Acceso: Coordinadora")
        // The first tap only asks for confirmation, which the next check sees; the second tap
        // confirms.
        tap("Dar de baja")
        shows("deja de poder entrar")
        tap("Dar de baja")
        shows("Estado: Dada de baja")
        tap("Reactivar")
        tap("Generar código nuevo")
        shows("Código de activación")
        tap("Cerrar")

        tap("Ver registro de cuentas")
        shows("Cuenta creada · Bea Sol")
        shows("Cuenta dada de baja · Bea Sol")
        shows("Tipo de acceso cambiado · Bea Sol")
        // Turned or recreated, the open register is loaded again.
        compose.activityRule.scenario.recreate()
        shows("Cuenta creada · Bea Sol")
    }
}
