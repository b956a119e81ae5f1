package com.belrator.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.belrator.app.cloud.CloudFleet
import com.belrator.app.cloud.CloudTrips
import com.belrator.app.dashboard.UserRole
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCalendar
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.stubs.CloudStore
import java.io.File
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SeatMapTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) {
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    private fun dump(name: String) {
        compose.waitForIdle()
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        println("== $name ==")
        texts.forEach { println(it) }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun explore() {
        val user = CloudTestKit.member(UserRole.SELLER, user = "bea")
        val (company, _) = CloudStore.children("empresas").single()
        val bea = CloudStore.children("$company/cuentas").first { it.second["usuario"] == "bea" }.first.substringAfterLast('/')
        CoachRegistry.belraTorFleet().forEach { CloudStore.set("$company/coches/${CloudFleet.documentId(it)}", CloudFleet.encode(it)) }
        val trip = Trip(
            "T1", TripCalendar.format(LocalDate.now().plusDays(20)), "08:00", "Salta", "Cafayate", 2, "06", "OAG626", "", "",
            TripContract(0, 0), TripStatus.PREPARATION,
            listOf(TripAccountGrant(bea, TripCapability.grantable.toSet(), UserRole.OWNER)),
        )
        CloudStore.set("$company/viajes/T1", CloudTrips.encode(trip))
        compose.signIn(user)
        click("Viajes")
        click("Salta → Cafayate")
        dump("sheet")
        click("Mapa de asientos")
        dump("map")
    }
}
