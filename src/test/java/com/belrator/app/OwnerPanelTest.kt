/*
 * Follows the owner's panel, entered with Google after a system property names the email to use.
 * One test creates a company and reads the CEO's code off the screen. The CEO then redeems that
 * code and sets a username and password. The other test renames an existing company, suspends it,
 * sets and removes a logo through a picker answered by Robolectric, and generates a new CEO code.
 * Each click is followed by a wait for the UI to settle before the next lookup.
 */
package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertIsNotEnabled
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import com.belrator.stubs.GoogleAccountChooser
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class OwnerPanelTest {
    @get:Rule(order = 0) val cloud = CloudRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ownerCreatesACompanyAndItsCeoRedeemsTheCode() {
        // The property is set before the Google button is pressed, so it is in place when that
        // sign-in runs.
        System.setProperty(GoogleAccountChooser.EMAIL_SETTING, CloudRule.OWNER_EMAIL)
        compose.onNodeWithText("Entrar con Google").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Nueva empresa").performClick()
        compose.onNodeWithText("Nombre de la empresa").performTextInput("Expreso Sur")
        compose.onNodeWithText("Nombre del Gerente").performTextInput("Ana")
        compose.onNodeWithText("Apellido del Gerente").performTextInput("Paz")
        compose.onNodeWithText("Dar de alta y generar el código del Gerente").performClick()
        compose.waitForIdle()
        // Every text in the unmerged tree is gathered. The code is the first one shaped as four
        // capitals or digits, a hyphen and four more, such as AB12-CD34.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        val code = texts.first { Regex("[A-Z0-9]{4}-[A-Z0-9]{4}").matches(it) }
        // "Ya lo anoté" dismisses the code and "Salir" leaves the panel, so "Tengo un código" can
        // be pressed next.
        compose.onNodeWithText("Ya lo anoté").performClick()
        compose.onNodeWithText("Salir").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Tengo un código").performClick()
        compose.onNodeWithText("Código").performTextInput(code)
        compose.onNodeWithText("Seguir").performClick()
        compose.waitForIdle()
        // After the code is accepted, the CEO chooses a username and password and must type the
        // password twice.
        compose.onNodeWithText("Con usuario y contraseña").performClick()
        compose.onNodeWithText("Usuario").performTextInput("ana")
        compose.onNodeWithText("Contraseña").performTextInput(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Repetir contraseña").performTextInput(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Ana").assertExists()
    }

    @Test
    fun ownerRenamesSetsAndRemovesTheLogoChangesTheSubscriptionAndRecoversTheCeo() {
        // The company is created before sign-in, so the panel already lists "Expreso Norte" to
        // open.
        CloudTestKit.createCompany(name = "Expreso Norte")
        System.setProperty(GoogleAccountChooser.EMAIL_SETTING, CloudRule.OWNER_EMAIL)
        compose.onNodeWithText("Entrar con Google").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Expreso Norte").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Nombre de la empresa").performTextReplacement("Expreso Sur")
        compose.onNodeWithText("Guardar el nombre").performClick()
        compose.waitForIdle()
        // A disabled save button after the click is taken as the new name having been saved.
        compose.onNodeWithText("Guardar el nombre").assertIsNotEnabled()

        compose.onNodeWithText("Suspendida").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Suscripción: Suspendida.", substring = true).assertExists()

        // A blank 40 by 20 PNG in the cache directory is the image the picker hands back.
        val logo = File(compose.activity.cacheDir, "logo.png")
        logo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithText("Poner el logo").performClick()
        compose.waitForIdle()
        // Robolectric records the activity the app started for a result. receiveResult answers it
        // with RESULT_OK and the file's URI, as a gallery would.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(logo)))
        compose.waitForIdle()
        // Removing the logo must bring the "Poner el logo" button back.
        compose.onNodeWithText("Sacar el logo").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Poner el logo").assertExists()

        compose.onNodeWithText("Generar un código nuevo para el Gerente").performClick()
        compose.waitForIdle()
        // The new code's text names the company by its new name, so the rename has reached it.
        compose.onNodeWithText("Para el Gerente de Expreso Sur", substring = true).assertExists()
    }
}
