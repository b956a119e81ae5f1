/*
 * Drives MainActivity's Compose screens under Robolectric through the ways into the member area: a
 * password that is refused and then accepted, a CEO who redeems a one-time code and sets a
 * password, a Google account that redeems a code, and a session that ends when the account is
 * blocked in the store. Each test seeds its data with CloudTestKit or CloudStore, then clicks and
 * asserts by visible texts.
 */
package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.dashboard.UserRole
import com.belrator.stubs.CloudStore
import com.belrator.stubs.GoogleAccountChooser
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class SessionTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule launches
     * MainActivity and its teardown runs after the activity is gone.
     */
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun passwordSignInRefusesAWrongPasswordThenOpensTheMemberArea() {
        val user = CloudTestKit.member(UserRole.SELLER, user = "bea")
        // This is a password other than CloudTestKit.PASSWORD, so the first attempt must be
        // refused with the message checked next.
        compose.signIn(user, "otra12345")
        compose.onNodeWithText("Usuario o contraseña incorrectos.").assertExists()
        // The text is replaced rather than typed, so the wrong password is cleared and the right
        // one is not appended to it.
        compose.onNodeWithText("Contraseña").performTextReplacement(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Bea").assertExists()
    }

    @Test
    fun ceoRedeemsTheCodeWithAPasswordThenSignsOutAndBackIn() {
        val code = CloudTestKit.createCompany(name = "Expreso Norte")
        compose.onNodeWithText("Tengo un código").performClick()
        compose.onNodeWithText("Código").performTextInput("ZZZZ-ZZZZ")
        compose.onNodeWithText("Seguir").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("El código no es válido: puede estar mal escrito, vencido o ya usado.").assertExists()
        // The issued code in lower case must still be accepted, so letter case is not part of a
        // code.
        compose.onNodeWithText("Código").performTextReplacement(code.lowercase())
        compose.onNodeWithText("Seguir").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Para Ana Paz", substring = true).assertExists()
        compose.onNodeWithText("Con usuario y contraseña").performClick()
        compose.onNodeWithText("Usuario").performTextInput("ana")
        compose.onNodeWithText("Contraseña").performTextInput(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Repetir contraseña").performTextInput(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Ana").assertExists()

        compose.onNodeWithText("Más").performClick()
        compose.onNodeWithText("Mi cuenta").performClick()
        compose.onNodeWithText("Cerrar sesión").performClick()
        // After the first tap the text is on two nodes, and onNodeWithText would fail on more than
        // one match, so the last one is taken to confirm.
        compose.onAllNodesWithText("Cerrar sesión").onLast().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Entrar con Google").assertExists()
        compose.signIn("ana")
        // The nodes are counted rather than asserted with onNodeWithText, which fails when the
        // text is on more than one node.
        assertTrue(compose.onAllNodesWithText("Inicio").fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun googleAccountWithoutCompanyRedeemsItsCode() {
        val code = CloudTestKit.createCompany()
        System.setProperty(GoogleAccountChooser.EMAIL_SETTING, "ana@gmail.example")
        compose.onNodeWithText("Entrar con Google").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("ana@gmail.example", substring = true).assertExists()
        compose.onNodeWithText("Código").performTextInput(code)
        compose.onNodeWithText("Seguir").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Ana").assertExists()
    }

    @Test
    fun aMemberWhoseAccountIsBlockedIsSentOutWithTheReason() {
        compose.signIn(CloudTestKit.member(UserRole.SELLER, user = "bea"))
        compose.onNodeWithText("Hola, Bea").assertExists()
        // single() fails the test unless the store holds exactly one company.
        val (company, _) = CloudStore.children("empresas").single()
        val (account, _) = CloudStore.children("$company/cuentas").single { it.second["usuario"] == "bea" }
        // The state is written straight to the store, not through the app, so the running session
        // has to react to the stored state on its own.
        CloudStore.update(account, mapOf("estado" to "BLOQUEADA"))
        compose.waitForIdle()
        compose.onNodeWithText(CloudSessionRepository.SESSION_ENDED).assertExists()
        compose.onNodeWithText("Entrar con Google").assertExists()
    }
}
