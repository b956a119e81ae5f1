/*
 * Starts the main activity under Robolectric with an emptied cloud and checks that the entry
 * screen, with its Google sign-in button, is shown.
 */
package com.belrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheEntryScreen() {
        compose.onNodeWithText("Entrar con Google").assertExists()
    }
}
