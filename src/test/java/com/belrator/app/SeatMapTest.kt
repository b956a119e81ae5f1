/*
 * Exercises the seat map end to end through MainActivity under Robolectric, with the cloud
 * replaced by the CloudStore stub. Each test first calls openSeatMap, which seeds the fleet, one
 * trip T1 and one known person into the stub, signs a member in and navigates to the map; it also
 * sets tripPath, which the stored, kind and soldElsewhere helpers read, so they must run after it.
 * Actions go through the UI by label text, while results are checked in the seat documents under
 * the trip's butacas collection and in the payment records read through MoneyTestKit. Other phones
 * are simulated by writing to CloudStore directly, and loss of signal by switching
 * CloudStore.online.
 */
package com.belrator.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.belrator.app.cloud.CloudFleet
import com.belrator.app.cloud.CloudSeats
import com.belrator.app.cloud.CloudTrips
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.MoneyChanges
import com.belrator.app.cloud.SeatOccupancy
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.dashboard.UserRole
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.people.Person
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PassengerJourney
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCalendar
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.stubs.CloudStore
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
import java.io.File
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The seat map of a trip: sell, reserve, edit, move, relocate, collect and release seats, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_SCREEN)
class SeatMapTest {
    /**
     * Order 0 puts the cloud stub in place before order 1 launches MainActivity.
     */
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Set by openSeatMap; stored, kind and soldElsewhere read it and throw if it is still unset.
     */
    private lateinit var tripPath: String

    @After
    fun noScanner() = listOf(GmsBarcodeScanning.PDF417_SETTING, GmsBarcodeScanning.UNAVAILABLE_SETTING).forEach { System.clearProperty(it) }

    /** A member of [role] with every grant on a trip in preparation on coach 06; the map opened from "Viajes". */
    private fun openSeatMap(role: UserRole) {
        val user = CloudTestKit.member(role, user = "bea")
        val (company, _) = CloudStore.children("empresas").single()
        // The account id is the last path segment of the account whose usuario equals the member
        // just created.
        val account = CloudStore.children("$company/cuentas").first { it.second["usuario"] == user }.first.substringAfterLast('/')
        CoachRegistry.belraTorFleet().forEach { CloudStore.set("$company/coches/${CloudFleet.documentId(it)}", CloudFleet.encode(it)) }
        // Dated 20 days from today, in preparation on coach 06, with one grant holding every
        // grantable capability for that account.
        val trip = Trip(
            "T1", TripCalendar.format(LocalDate.now().plusDays(20)), "08:00", "Salta", "Cafayate", 2, "06", "OAG626", "", "",
            TripContract(0, 0), TripStatus.PREPARATION,
            listOf(TripAccountGrant(account, TripCapability.grantable.toSet(), UserRole.OWNER)),
        )
        tripPath = "$company/viajes/T1"
        CloudStore.set(tripPath, CloudTrips.encode(trip))
        // A known person with document 30111222; typing that number in the sale form fills PAZ,
        // LUIS and the phone, which later sales rely on.
        CloudStore.set("$company/personas/PER|DNI-30111222", CloudSeats.encodePerson(Person("PER|DNI-30111222", PassengerDocumentType.DNI, "30111222", "PAZ", "LUIS", phone = "3875551234"), null))
        compose.signIn(user)
        compose.click("Viajes")
        compose.click("Salta → Cafayate")
        // The seat-map entry may sit behind Más; that menu is opened only when no Mapa de asientos
        // node is on screen.
        if (compose.count("Mapa de asientos") == 0) compose.click("Más")
        compose.click("Mapa de asientos")
    }

    private fun seat(number: Int) {
        // Asiento 5, with its comma matches seat 5 but not 50.
        compose.onNodeWithContentDescription("Asiento $number,", substring = true).performClick()
        compose.waitForIdle()
    }

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    /** The passenger block of the seat's cloud document ("IDA_ALTA_5"), or null when the seat is free. */
    private fun stored(seat: Int): Map<*, *>? = CloudStore.children("$tripPath/butacas")
        .singleOrNull { it.first.endsWith("/IDA_ALTA_$seat") }?.second?.let { it["pasajero"] as Map<*, *> }

    /**
     * The seat document's tipo, VENTA for a sale and RESERVA for a reservation; single() fails
     * when the seat has no document.
     */
    private fun kind(seat: Int) = CloudStore.children("$tripPath/butacas").single { it.first.endsWith("/IDA_ALTA_$seat") }.second["tipo"]

    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    @Test
    fun aSellerSellsReservesMovesCollectsAndReleasesSeats() {
        openSeatMap(UserRole.SELLER)
        // A sale with the passenger form: the document of a known person fills name and phone.
        seat(5)
        compose.click("Vender este asiento")
        type("Número de documento", "30111222")
        compose.click("Seguir")
        type("Precio", "50000")
        compose.click("Seguir")
        type("Adelanto", "20000")
        compose.click("Guardar la venta")
        assertEquals("VENTA", kind(5))
        // Prices and advances are stored as Long numbers, and names in upper case.
        assertEquals(listOf("PAZ", "LUIS", "3875551234", 50000L, 20000L), stored(5)!!.let { listOf(it["apellido"], it["nombre"], it["telefono"], it["precio"], it["adelanto"]) })

        // Two seats sold to one person in one purchase.
        seat(6)
        compose.click("Vender varios asientos a la misma persona")
        seat(7)
        compose.click("Seguir con 2 asientos")
        type("Número de documento", "28999888")
        type("Apellido", "Gil")
        type("Nombre", "Ana")
        compose.click("Seguir")
        type("Precio por asiento", "40000")
        compose.click("Seguir")
        type("Paga ahora (por los 2 asientos)", "50000")
        compose.click("Guardar la venta")
        val (six, seven) = listOf(stored(6)!!, stored(7)!!)
        // Paying 50000 for two seats of 40000 fills seat 6 first (40000) and leaves 10000 as seat
        // 7's advance.
        assertEquals(listOf("GIL", "GIL", 40000L, 10000L), listOf(six["apellido"], seven["apellido"], six["adelanto"], seven["adelanto"]))
        // Both seats carry the same compra value, which groups them as one purchase.
        assertEquals(six["compra"], seven["compra"])
        shows("Compra de 2 asientos: 6 y 7")

        // A reservation.
        seat(9)
        compose.click("Reservar")
        type("Número de documento", "27555444")
        type("Apellido", "Sosa")
        type("Nombre", "Eva")
        compose.click("Seguir")
        type("Precio", "50000")
        compose.click("Seguir")
        compose.click("Reservar asiento")
        assertEquals("RESERVA", kind(9))

        // Paz moves from 5 to 10 with what was paid, and pays the rest there.
        seat(5)
        compose.click("Cambiar de asiento")
        seat(10)
        assertEquals(null, stored(5))
        // The 20000 advance moves with the passenger, so 30000 of the 50000 price is left to
        // collect.
        assertEquals(listOf("PAZ", 20000L), stored(10)!!.let { listOf(it["apellido"], it["adelanto"]) })
        compose.click("Cobrar")
        compose.click("Cobrar $ 30.000")
        val collected = MoneyTestKit.stored("cobros").filter { it["casillero"] == "IDA_ALTA_10" && it["estado"] == "CONFIRMED" }
        // Sorted by concept so the check does not depend on record order; both records are
        // CONFIRMED and tied to seat 10's slot.
        assertEquals(listOf("ADELANTO" to 20000L, "COBRO" to 30000L), collected.map { it["concepto"] to it["importe"] }.sortedBy { it.first as String })
        shows("Precio $ 50.000 · Pagó $ 50.000 · Falta $ 0")

        // Sosa's reservation is released.
        seat(9)
        compose.click("Liberar reserva")
        compose.click("Liberar butaca")
        assertEquals(null, stored(9))
        // After releasing 9, seats 6, 7 and 10 are taken; 6 and 10 are paid in full and 7 owes
        // 40000 minus 10000, which gives Deben 1 and Faltan $ 30.000.
        listOf("55 libres", "Pagaron 2", "Deben 1", "Faltan $ 30.000").forEach(::shows)

        // The passenger list shows the three sold seats, Gil's two in one row.
        compose.click("Viajes")
        compose.click("Salta → Cafayate")
        compose.click("Pasajeros")
        listOf("2 personas", "3 butacas", "GIL, ANA", "Compra de 2 asientos: 6 y 7", "PAZ, LUIS").forEach(::shows)
        // Gil's row adds up both seats: seat 7 still owes, so only Paz has paid it all.
        assertEquals(1, compose.count("Pagó todo"))
    }

    /** Another phone's sale on [seat], written straight to the cloud. */
    private fun soldElsewhere(seat: Int, lastName: String) {
        val passenger = Passenger(lastName, "Ana", PassengerDocumentType.DNI, "2200000$seat", journey = PassengerJourney.OUTBOUND_ONLY, farePrice = 1000)
        val key = SeatAssignmentKey("06", SelectedDeck.UPPER, seat)
        // Written straight to the stub under the seat's document id, whose IDA_ALTA_<seat> suffix
        // stored and kind match; waitForIdle lets the open screen pick it up.
        CloudStore.set("$tripPath/butacas/${CloudSeats.documentId(key)}", CloudSeats.encodeSeat(key, "V$seat", SeatOccupant(SeatOccupancy.SALE, passenger)))
        compose.waitForIdle()
    }

    @Test
    fun anOwnerEditsAPassengerAndATakenSeatOrAClosedTripRefusesTheSale() {
        openSeatMap(UserRole.OWNER)
        soldElsewhere(5, "Ruiz")
        seat(5)
        compose.click("Editar")
        // The form starts filled with the passenger's data, so only the phone is replaced and the
        // other steps are passed with Seguir.
        compose.onNodeWithText("Teléfono").performTextReplacement("3874440000")
        compose.click("Seguir")
        compose.click("Seguir")
        compose.click("Guardar cambios")
        // The surname was written as Ruiz by the other phone; saving through the form stores it as
        // RUIZ.
        assertEquals(listOf("RUIZ", "3874440000"), stored(5)!!.let { listOf(it["apellido"], it["telefono"]) })

        // A minor rides on Ruiz's lap, then comes off again.
        compose.click("Agregar menor sin asiento")
        // The minor's fields share labels with fields higher on the form, so the last node of each
        // label is the one typed into.
        listOf("Apellido" to "Ruiz", "Nombre" to "Teo", "Número de documento" to "55111222").forEach { (field, text) ->
            compose.onAllNodesWithText(field).onLast().performTextInput(text)
        }
        compose.click("Agregar menor sin asiento")
        // menores holds exactly one entry, with names upper-cased like the passenger's.
        assertEquals(listOf("RUIZ", "TEO", "55111222"), (stored(5)!!["menores"] as List<*>).map { it as Map<*, *> }.single().let { listOf(it["apellido"], it["nombre"], it["documento"]) })
        compose.click("Quitar")
        compose.click("Quitar")
        assertEquals(emptyList<Any>(), stored(5)!!["menores"])

        // A transfer reported for Ruiz's seat is verified right from the seat.
        val transfer = PaymentRecord(
            "PAY|5", "T1", SeatAssignmentKey("06", SelectedDeck.UPPER, 5), 700, PaymentMethod.TRANSFERENCIA, PaymentStatus.PENDING_VERIFICATION,
        )
        // A pending transfer of 700 for seat 5, saved through the company repository as if
        // reported elsewhere; the seat sheet then offers to verify it.
        runBlocking { CompanyRepositories.repository(compose.activity).saveMoney(MoneyChanges.payments(emptyList(), listOf(transfer))) }
        compose.click("Llegó, verificar")
        compose.click("Verificar")
        assertEquals("CONFIRMED", MoneyTestKit.stored("cobros").single()["estado"])

        // Seat 6 is sold on another phone while its form is open here: the sale is refused.
        seat(6)
        compose.click("Vender este asiento")
        type("Número de documento", "28999888")
        type("Apellido", "Gil")
        type("Nombre", "Ana")
        compose.click("Seguir")
        type("Precio", "40000")
        compose.click("Seguir")
        // Seat 6 is taken after the form is filled but before it is saved, so the save must detect
        // the clash at that point.
        soldElsewhere(6, "Vera")
        compose.click("Guardar la venta")
        shows("La butaca 6 ya está tomada en la Ida por Vera, Ana.")
        // The other phone's sale stays, with its mixed-case surname as written.
        assertEquals("Vera", stored(6)!!["apellido"])

        compose.click("Cancelar")

        // A settled trip sells no seat (a seller no longer sees it at all).
        MoneyTestKit.setStatus(TripStatus.SETTLED)
        seat(7)
        shows("ya no se venden ni se reservan butacas")
        assertEquals(0, compose.count("Vender este asiento"))
        assertEquals(null, stored(7))
    }

    @Test
    fun aSaleWithoutSignalIsUploadedWithItsPassengersRegisterEntry() {
        openSeatMap(UserRole.OWNER)
        // With the stub offline, the sale is kept on the phone and the screen reports it as
        // pending upload rather than lost.
        CloudStore.online = false
        seat(8)
        compose.click("Vender este asiento")
        type("Número de documento", "28999888")
        type("Apellido", "Gil")
        type("Nombre", "Ana")
        compose.click("Seguir")
        type("Precio", "50000")
        compose.click("Seguir")
        compose.click("Guardar la venta")
        shows("Anotada sin señal: falta subir")
        assertEquals(0, compose.count("no se guardó nada"))
        CloudStore.online = true
        // Advancing the main looper 31 seconds runs the queued upload once the stub is back
        // online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        compose.waitForIdle()
        val person = CloudStore.read("${tripPath.substringBefore("/viajes")}/personas/PER|DNI-28999888")
        // The upload also writes the person's register entry, whose ultimaButaca points at trip
        // T1, slot IDA_ALTA_8.
        assertEquals(listOf("GIL", "GIL", mapOf("viaje" to "T1", "casillero" to "IDA_ALTA_8")), listOf(stored(8)!!["apellido"], person!!["apellido"], person["ultimaButaca"]))
        assertEquals(0, compose.count("no se guardó nada"))
    }

    @Test
    fun aSaleThatBouncedAfterNoSignalIsPlacedInAnotherSeat() {
        openSeatMap(UserRole.OWNER)
        // Sold without signal; meanwhile another phone takes the seat.
        CloudStore.online = false
        seat(8)
        compose.click("Vender este asiento")
        type("Número de documento", "30111222")
        compose.click("Seguir")
        type("Precio", "50000")
        compose.click("Seguir")
        compose.click("Guardar la venta")
        shows("Anotada sin señal: falta subir")
        // Seat 8 is taken by another phone while this sale waits, so its upload bounces when the
        // signal returns.
        soldElsewhere(8, "Vera")
        CloudStore.online = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        compose.waitForIdle()
        compose.click("1 movimiento anotado sin señal no se pudo subir. Tocá acá para verlos.")
        // Returns the bounced sale to a form; placed on seat 11, its data is kept, so the steps
        // are passed without typing.
        compose.click("Retornar a la boleta")
        seat(11)
        compose.click("Vender este asiento")
        compose.click("Seguir")
        compose.click("Seguir")
        compose.click("Guardar la venta")
        assertEquals(listOf("PAZ", "Vera"), listOf(stored(11)!!["apellido"], stored(8)!!["apellido"]))
        assertEquals(0, compose.count("no se pudo subir"))
    }

    /**
     * Ends a sale whose passenger step is already filled: Seguir past it, a price of 50000, then
     * save.
     */
    private fun finishSale() {
        compose.click("Seguir")
        type("Precio", "50000")
        compose.click("Seguir")
        compose.click("Guardar la venta")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSaleFormReadsTheDniLiveOrFromAPhoto() {
        openSeatMap(UserRole.SELLER)
        assertEquals(0, compose.count("Datos simulados"))
        // No code in front of the camera: the form stays as typed; then the DNI is read.
        seat(5)
        compose.click("Vender este asiento")
        type("Apellido", "Gil")
        // No PDF417 text is set yet, so this read returns nothing and the typed surname stays.
        compose.click("Leer el DNI")
        shows("Gil")
        // This text yields PEREZ, JUAN and 30999888 in the stored passenger, replacing the typed
        // surname.
        System.setProperty(GmsBarcodeScanning.PDF417_SETTING, "00123@PEREZ@JUAN@M@30999888@A@01/01/1990@01/01/2020@000")
        compose.click("Leer el DNI")
        finishSale()
        assertEquals(listOf("PEREZ", "JUAN", "30999888"), stored(5)!!.let { listOf(it["apellido"], it["nombre"], it["documento"]) })

        // Without a live reader, a photo of the code.
        System.setProperty(GmsBarcodeScanning.UNAVAILABLE_SETTING, "true")
        // Encodes the DNI text as an 800 by 300 PDF417 matrix and paints it black on white into a
        // PNG; the test's native graphics mode gives real Bitmap pixels and PNG encoding so the
        // app can decode the picture.
        val code = PDF417Writer().encode("00456@SOSA@EVA@F@27555444@A@01/01/1990@01/01/2020@000", BarcodeFormat.PDF_417, 800, 300)
        val photo = File(compose.activity.cacheDir, "dorso.png")
        val picture = Bitmap.createBitmap(code.width, code.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until code.width) for (y in 0 until code.height) picture.setPixel(x, y, if (code[x, y]) Color.BLACK else Color.WHITE)
        photo.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        seat(6)
        compose.click("Vender este asiento")
        compose.click("Leer el DNI")
        shows("El lector en vivo no está disponible")
        compose.click("Galería")
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        // The picker's result hands the app the PNG's file URI, as a gallery pick would.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        compose.waitForIdle()
        finishSale()
        assertEquals(listOf("SOSA", "EVA", "27555444"), stored(6)!!.let { listOf(it["apellido"], it["nombre"], it["documento"]) })
    }
}
