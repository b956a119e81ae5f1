package com.belrator.app

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessions
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.SeatOccupancy
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.cloud.TripChanges
import com.belrator.app.dashboard.UserRole
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.stubs.Backend
import com.belrator.stubs.CloudStore
import com.google.firebase.auth.FirebaseAuth
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking

/** A tall screen no wider than Robolectric's default: wider ones never settle a dialog holding a text field. */
const val DIALOG_SCREEN = "h2000dp"

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** A trip's money scene, seeded through the app's own saves (as the trips screen and the seat map save). */
object MoneyTestKit {
    /** As the CEO [ceoUser], makes and redeems an account of [role] for [user] named [first] Sol. */
    fun addAccount(role: UserRole, user: String, first: String, ceoUser: String = "ana") {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("$ceoUser@cuentas.nubeviaje.example", CloudTestKit.PASSWORD)
        val code = (Backend.call("crearCuenta", mapOf("nombre" to first, "apellido" to "Sol", "telefono" to "", "rol" to role.name)) as Map<*, *>)["codigo"] as String
        FirebaseAuth.getInstance().signOut()
        CloudTestKit.redeem(code, user)
    }

    /** For the signed-in member: a trip ten days ahead with one seat sold at [fare] to each of [surnames] (seats 1, 2, ...). */
    fun tripWithSales(compose: AppRule, vararg surnames: String, fare: Long = 1000): Trip {
        val member = CloudSessions.repository(compose.activity).session.value as CloudSession.Member
        val company = CompanyRepositories.repository(compose.activity)
        val date = LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        val trip = Trip("v1", date, "08:00", "Salta", "Cafayate", 2, "06", "AB123CD", "Sin asignar", "", TripContract(0, 0), TripStatus.PREPARATION)
        runBlocking { company.saveTrips(TripChanges.between(emptyList(), listOf(trip))) }
        val sales = surnames.mapIndexed { i, last ->
            val passenger = Passenger(last, "Ana", PassengerDocumentType.DNI, "3011122$i", farePrice = fare, registeredByAccountId = member.accountId)
            SeatWrite(SeatAssignmentKey("06", SelectedDeck.UPPER, i + 1), null, SeatOccupant(SeatOccupancy.SALE, passenger))
        }
        runBlocking { SeatSaveAction(company, trip, sales, emptyList())() }
        compose.waitForIdle()
        return trip
    }

    /** The documents of the company's trip under [collection] ("cobros", "cierres", "caja", "rendiciones"). */
    fun stored(collection: String): List<Map<String, Any?>> =
        CloudStore.children("empresas").flatMap { (company, _) ->
            CloudStore.children("$company/viajes").flatMap { (trip, _) -> CloudStore.children("$trip/$collection").map { it.second } }
        }

    /** Sets the trip's status in the cloud, as another phone would. */
    fun setStatus(status: TripStatus) {
        val (company, _) = CloudStore.children("empresas").single()
        val (trip, _) = CloudStore.children("$company/viajes").single()
        CloudStore.update(trip, mapOf("estado" to status.name))
    }
}

fun AppRule.count(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

fun AppRule.click(text: String) {
    onAllNodesWithText(text).onLast().performClick()
    waitForIdle()
}

/** From the home screen: opens [trip] and one of its screens from "Más". */
fun AppRule.openTripScreen(entry: String) {
    click("Salta → Cafayate")
    click("Más")
    click(entry)
}

/** Signs out from "Mi cuenta" (through "Más" where the bar has it). */
fun AppRule.signOut() {
    if (count("Más") > 0) click("Más")
    click("Mi cuenta")
    click("Cerrar sesión")
    click("Cerrar sesión")
}
