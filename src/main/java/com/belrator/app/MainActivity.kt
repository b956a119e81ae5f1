/*
 * On creation, the activity loads the app fonts, runs an install step, and turns on edge-to-edge
 * drawing with transparent system bars. It then sets BelraTorApp as the content, with
 * SystemAppClock provided as LocalAppClock. That is the same tree that
 * ComposableSingletonsMainActivityKt.appContent builds.
 */
package com.belrator.app

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import com.belrator.app.time.LocalAppClock
import com.belrator.app.time.SystemAppClock
import com.belrator.app.ui.theme.RutacashFonts

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContent, so the first composition happens after the fonts have been
        // set up with this activity as context.
        RutacashFonts.init(this)
        // The device's AndroidKeyStore is a stand-in here (stubs/).
        com.belrator.stubs.StandIns.install()
        // SystemBarStyle.auto uses the transparent value for both light and dark themes and picks
        // the bar icon colors from the system theme.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        setContent {
            CompositionLocalProvider(LocalAppClock provides SystemAppClock) {
                BelraTorApp()
            }
        }
    }
}
