package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import com.belrator.stubs.GoogleAccountChooser
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Joins src/test/java once cloud/PlatformRepository.kt and the platform panel are in the build and
 * BelraTorApp's Owner branch calls PlatformPanelScreen (checked green with both joined).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class OwnerPanelTest {
    @get:Rule(order = 0) val cloud = CloudRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ownerCreatesACompanyAndItsCeoRedeemsTheCode() {
        System.setProperty(GoogleAccountChooser.EMAIL_SETTING, CloudRule.OWNER_EMAIL)
        compose.onNodeWithText("Entrar con Google").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Nueva empresa").performClick()
        compose.onNodeWithText("Nombre de la empresa").performTextInput("Expreso Sur")
        compose.onNodeWithText("Nombre del Gerente").performTextInput("Ana")
        compose.onNodeWithText("Apellido del Gerente").performTextInput("Paz")
        compose.onNodeWithText("Dar de alta y generar el código del Gerente").performClick()
        compose.waitForIdle()
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        val code = texts.first { Regex("[A-Z0-9]{4}-[A-Z0-9]{4}").matches(it) }
        compose.onNodeWithText("Ya lo anoté").performClick()
        compose.onNodeWithText("Salir").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Tengo un código").performClick()
        compose.onNodeWithText("Código").performTextInput(code)
        compose.onNodeWithText("Seguir").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Con usuario y contraseña").performClick()
        compose.onNodeWithText("Usuario").performTextInput("ana")
        compose.onNodeWithText("Contraseña").performTextInput(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Repetir contraseña").performTextInput(CloudTestKit.PASSWORD)
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Hola, Ana").assertExists()
    }
}
