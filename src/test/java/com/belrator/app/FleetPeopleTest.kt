/*
 * Drives the coach and people-register screens behind Más through MainActivity, and checks the
 * results in the CloudStore documents of the single company. Coach documents are read by ids like
 * COACH|12@1, where an edited plan is stored under the next version. Plans are compared through
 * the toString form of the first upper-deck row. The register test writes a fleet and a trip
 * straight into CloudStore, sells a seat on the map, and then searches, corrects and deletes the
 * person entry that sale produced.
 */
package com.belrator.app

import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import com.belrator.app.cloud.CloudFleet
import com.belrator.app.cloud.CloudTrips
import com.belrator.app.dashboard.UserRole
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripCalendar
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.stubs.CloudStore
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The fleet (coach plans) and the people register, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_SCREEN)
class FleetPeopleTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Path of the one company in the store; single throws if there are none or several.
     */
    private fun company() = CloudStore.children("empresas").single().first

    /**
     * This replaces, rather than appends to, the text of the first node showing that label.
     */
    private fun type(field: String, text: String) = compose.onAllNodesWithText(field).onFirst().performTextReplacement(text)

    /**
     * The !! fails the test when the coach document does not exist.
     */
    private fun coach(id: String) = CloudStore.read("${company()}/coches/$id")!!

    /**
     * The first row of the upper deck, in its Map toString form.
     */
    private fun firstRow(id: String) = (coach(id)["plantaAlta"] as List<*>).first().toString()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone
    fun theCoachEditorShowsTheThreeSeatClassesOnANarrowPhone() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        compose.click("Más")
        compose.click("Coches")
        compose.click("+ Agregar coche")
        // The narrow dialog screen with native text measuring must still give the Suite 1+1 label
        // at least 40 dp.
        compose.onAllNodesWithText("Suite 1+1").onFirst().assertWidthIsAtLeast(40.dp)
    }

    @Test
    fun anOwnerDrawsACoachCopiesItEditsItsPlanRetiresAndReinstatesIt() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        compose.click("Más")
        compose.click("Coches")
        // A combi drawn without its first seat: 14 seats.
        compose.click("+ Agregar coche")
        type("Interno", "12")
        type("Patente", "AA111BB")
        compose.click("Combi")
        // Removing seat 1 leaves an Espacio in its place on the left of the first row.
        compose.click("Sacar asiento")
        compose.click("1")
        compose.click("Guardar coche")
        // The new coach is stored under internal number 12, version 1.
        assertEquals("AA111BB", coach("COACH|12@1")["patente"])
        assertEquals("{izquierda=[Espacio, 1], derecha=[2]}", firstRow("COACH|12@1"))
        // A copy under another internal number keeps the plan.
        compose.click("Agregar coche igual")
        type("Interno", "14")
        compose.click("Guardar coche")
        // The copy under 14 has the same first row, and the list counts both coaches in use.
        assertEquals(firstRow("COACH|12@1"), firstRow("COACH|14@1"))
        assertEquals(1, compose.count("2 en uso"))
        // The plan of 12 is edited (seat 2 becomes 5): a new version.
        compose.onAllNodesWithText("Editar mapa").onFirst().performClick()
        compose.click("2")
        type("Número nuevo del asiento 2", "5")
        compose.click("Cambiar número")
        compose.click("Guardar coche")
        assertEquals("{izquierda=[Espacio, 1], derecha=[5]}", firstRow("COACH|12@2"))
        // Retired and reinstated.
        compose.onAllNodesWithText("Retirar").onFirst().performClick()
        compose.waitForIdle()
        assertEquals(true, coach("COACH|12@2")["retirado"])
        assertEquals(1, compose.count("1 en uso · 1 retirado"))
        compose.click("Reincorporar")
        assertEquals(false, coach("COACH|12@2")["retirado"])
        assertEquals(1, compose.count("2 en uso"))
    }

    @Test
    fun anAdminsSaleIsInTheRegisterAndIsSearchedEditedAndRemoved() {
        compose.signIn(CloudTestKit.member(UserRole.ADMIN, user = "bea"))
        val company = company()
        CoachRegistry.belraTorFleet().forEach { CloudStore.set("$company/coches/${CloudFleet.documentId(it)}", CloudFleet.encode(it)) }
        // Twenty days ahead keeps the trip in the future, whatever day the test runs.
        val date = TripCalendar.format(LocalDate.now().plusDays(20))
        val trip = Trip("T1", date, "08:00", "Salta", "Cafayate", 2, "06", "OAG626", "", "", TripContract(0, 0), TripStatus.PREPARATION)
        // The trip on coach 06 is written straight into CloudStore, and waitForIdle lets the app
        // load it.
        CloudStore.set("$company/viajes/T1", CloudTrips.encode(trip))
        // An administrator sells seat 5 on the seat map: the sale makes the passenger's register entry.
        compose.waitForIdle()
        compose.click("Viajes")
        compose.openTripScreen("Mapa de asientos")
        compose.click("5")
        compose.click("Vender este asiento")
        type("Número de documento", "30111222")
        type("Apellido", "Rios")
        type("Nombre", "Eva")
        type("Teléfono", "3875551234")
        type("Sube en", "Salta")
        compose.click("Seguir")
        type("Precio", "20000")
        compose.click("Seguir")
        compose.click("Guardar la venta")
        // The person document id is built from the document type and number that were typed.
        val person = "$company/personas/PER|DNI-30111222"
        assertEquals("3875551234", CloudStore.read(person)!!["telefono"])

        // The register lists it with its one trip; the search finds it by document, not by "zz".
        compose.click("Más")
        compose.click("Personas")
        assertEquals(1, compose.count("1 ficha"))
        // "zz" matches nothing; the replacement "30111" matches by the start of the document
        // number.
        compose.onNodeWithText("Buscar por apellido o documento").performTextInput("zz")
        assertEquals(1, compose.count("Ninguna ficha coincide"))
        compose.onNodeWithText("Buscar por apellido o documento").performTextReplacement("30111")
        compose.click("RIOS, EVA")
        // Exactly one text "viaje" shows the person's one trip.
        assertEquals(1, compose.onAllNodesWithText("viaje").fetchSemanticsNodes().size)

        // Corrected: the entry and the seat take the new name, the phone stays.
        compose.click("Corregir datos")
        type("Nombre", "Eva Maria")
        compose.click("Guardar")
        // The corrected name is stored in upper case on the entry, the phone is kept, and the sold
        // seat's passenger takes the new name too.
        assertEquals("EVA MARIA", CloudStore.read(person)!!["nombre"])
        assertEquals("3875551234", CloudStore.read(person)!!["telefono"])
        assertEquals("EVA MARIA", (CloudStore.read("$company/viajes/T1/butacas/IDA_ALTA_5")!!["pasajero"] as Map<*, *>)["nombre"])

        // Removed from the register.
        compose.click("Eliminar del padrón")
        compose.click("Eliminar del padrón")
        assertNull(CloudStore.read(person))
        assertEquals(1, compose.count("El padrón todavía está vacío"))
    }
}
