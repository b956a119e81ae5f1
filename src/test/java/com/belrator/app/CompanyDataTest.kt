package com.belrator.app

import android.os.Looper
import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.cloud.CloudDenial
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CloudSeats
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.MoneyChanges
import com.belrator.app.cloud.MoneyNotebook
import com.belrator.app.cloud.OfflineSales
import com.belrator.app.cloud.SeatOccupancy
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.cloud.TripWrite
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.payments.SeatMoveDenial
import com.belrator.app.payments.SeatMoveResult
import com.belrator.app.persistence.KeystoreLocalStatePayloadCipher
import com.belrator.app.persistence.LocalAppStateBlockReason
import com.belrator.app.persistence.LocalAppStateLoad
import com.belrator.app.persistence.LocalAppStateStore
import com.belrator.app.persistence.LocalKeyValueStore
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatsChange
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.time.FixedAppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.stubs.Backend
import com.belrator.stubs.CloudStore
import com.belrator.stubs.GoogleAccountChooser
import com.belrator.stubs.StandIns
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Company data through CompanyRepository and the root save actions, signed in through the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CompanyDataTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val cloud = CloudSessionRepository(scope)
    private val phone = HashMap<String, String>()
    private val storage = object : LocalKeyValueStore {
        override fun read(key: String) = phone[key]
        override fun write(key: String, value: String) = true.also { phone[key] = value }
    }
    private val trip = Trip(
        "t1", "10/05/2026", "08:00", "Salta", "Cafayate", 2, "06", "AB123CD", "Sin asignar", "",
        TripContract(0, 0), TripStatus.PREPARATION, oneWay = true,
    )
    private val seat = SeatAssignmentKey("06", SelectedDeck.UPPER, 1)
    private val other = seat.copy(seatNumber = 2)

    @Before
    fun start() {
        StandIns.reset()
        System.setProperty(Backend.OWNERS_SETTING, OWNER)
        cloud.start()
    }

    @After
    fun stop() = scope.cancel()

    @Test
    fun whatOneMemberSavesAnotherSeesAndAnotherCompanyDoesNot() {
        val company = CompanyRepository(cloud, scope = scope)
        newCompany("ana")
        val beto = done(runBlocking { cloud.call("crearCuenta", mapOf("nombre" to "Beto", "apellido" to "Gil", "rol" to "SELLER")) })["codigo"] as String
        val ana = me()
        val sale = SeatWrite(seat, null, SeatOccupant(SeatOccupancy.SALE, passenger()))
        runBlocking {
            assertEquals(DONE, company.saveTrips(listOf(TripWrite(null, trip))))
            assertEquals(DONE, SeatSaveAction(company, trip, listOf(sale), emptyList())())
            assertEquals(CloudResult.Denied(CloudDenial.SEAT_TAKEN), SeatSaveAction(company, trip, listOf(sale), emptyList())())
            val event = SeatEvent(trip.id, other, SeatEventKind.SEAT_CHANGED, "1 → 2", "", 1L)
            val moved = SeatMoveResult.Moved(emptyMap(), emptyMap(), emptyList(), emptyList(), event)
            val denied = SeatMoveResult.Denied(SeatMoveDenial.TARGET_TAKEN)
            assertTrue(MoveSeatAction(company, trip, seat, other, sale.after!!, sale.after!!, denied, emptyList())() is CloudResult.Denied)
            assertEquals(DONE, MoveSeatAction(company, trip, seat, other, sale.after!!, sale.after!!, moved, emptyList())())
        }
        redeem(beto, "beto")
        assertEquals(listOf(trip), company.data.value.trips)
        assertEquals(mapOf(TripSeatAssignmentKey(trip.id, other) to passenger(ana)), company.data.value.passengerRoster)
        assertEquals(listOf(SeatEventKind.SEAT_CHANGED), company.data.value.seatEvents.map { it.kind })

        newCompany("caro")
        assertTrue(company.data.value.trips.isEmpty())
        val sale2 = SeatWrite(seat, null, SeatOccupant(SeatOccupancy.SALE, passenger()))
        assertEquals(CloudResult.Denied(CloudDenial.TRIP_NOT_FOUND), runBlocking { SeatSaveAction(company, trip, listOf(sale2), emptyList())() })
    }

    @Test
    fun theSealedSnapshotKeepsTheDataAndADamagedOneIsNotWrittenOver() {
        val company = CompanyRepository(cloud, snapshot = LocalAppStateStore(storage, KeystoreLocalStatePayloadCipher()), scope = scope)
        newCompany("ana")
        runBlocking {
            company.saveTrips(listOf(TripWrite(null, trip)))
            SeatSaveAction(company, trip, listOf(SeatWrite(seat, null, SeatOccupant(SeatOccupancy.SALE, passenger()))), emptyList())()
        }
        idle()
        val stored = phone.getValue("app_state_snapshot")
        assertTrue(stored.startsWith("JC_TURISMO_LOCAL_STATE_V6\n"))
        val state = (LocalAppStateStore(storage, KeystoreLocalStatePayloadCipher()).load() as LocalAppStateLoad.Loaded).state
        assertEquals(listOf(trip), state.trips)
        assertEquals(passenger(), state.passengerRoster[TripSeatAssignmentKey(trip.id, seat)])
        // The same document unsealed still reads: its V26 header is not a newer format.
        phone["app_state_snapshot"] = KeystoreLocalStatePayloadCipher().reveal(stored.substringAfter('\n'))
        assertTrue(LocalAppStateStore(storage, KeystoreLocalStatePayloadCipher()).load() is LocalAppStateLoad.Loaded)

        phone["app_state_snapshot"] = "JC_TURISMO_LOCAL_STATE_V6\ndamaged"
        val reopened = CompanyRepository(cloud, snapshot = LocalAppStateStore(storage, KeystoreLocalStatePayloadCipher()), scope = scope)
        runBlocking { company.saveTrips(listOf(TripWrite(trip, trip.copy(destination = "Cachi")))) }
        idle()
        assertEquals(LocalAppStateBlockReason.UNREADABLE, reopened.localBlock.value)
        assertEquals("JC_TURISMO_LOCAL_STATE_V6\ndamaged", phone["app_state_snapshot"])
    }

    @Test
    fun aSaleWithoutSignalIsKeptThenUploadedOrLeftToResolve() {
        val company = CompanyRepository(cloud, MoneyNotebook(storage, KeystoreLocalStatePayloadCipher()), scope = scope)
        newCompany("ana")
        runBlocking { company.saveTrips(listOf(TripWrite(null, trip))) }
        CloudStore.online = false
        for (key in listOf(seat, other)) {
            val write = SeatWrite(key, null, SeatOccupant(SeatOccupancy.SALE, passenger()))
            val action = SaveSeatsAction(company, trip, listOf(write), SeatsChange(emptyMap(), emptyMap()), emptyList(), FixedAppClock(5L))
            assertEquals(DONE, runBlocking { action() })
        }
        idle()
        assertEquals(2, company.data.value.pendingUploads)
        assertEquals(setOf(seat, other).map { TripSeatAssignmentKey(trip.id, it) }.toSet(), company.data.value.pendingSeats)
        assertTrue(company.data.value.passengerRoster.isEmpty())
        assertEquals(2, MoneyNotebook(storage, KeystoreLocalStatePayloadCipher()).entries.value.size)

        // Meanwhile another phone sells the second seat.
        val companyId = (cloud.session.value as CloudSession.Member).companyId
        val taken = SeatOccupant(SeatOccupancy.SALE, passenger("otra cuenta"))
        CloudStore.set("empresas/$companyId/viajes/t1/butacas/${CloudSeats.documentId(other)}", CloudSeats.encodeSeat(other, "v9", taken))
        CloudStore.online = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val data = company.data.value
        assertEquals(0, data.pendingUploads)
        assertEquals(passenger(), data.passengerRoster[TripSeatAssignmentKey(trip.id, seat)])
        val bounced = data.notUploaded.single()
        assertEquals(OfflineSales.reason(CloudDenial.SEAT_TAKEN), bounced.reason)
        assertEquals(DONE, runBlocking { company.resolveNotUploaded(bounced) })
        idle()
        assertTrue(company.data.value.notUploaded.isEmpty())
    }

    @Test
    fun newChargesForTwoSeatsAreNotTakenForMovedOnesAndFitTheNotebook() {
        val charge = PaymentRecord("p1", "t1", seat, 100, PaymentMethod.EFECTIVO, PaymentStatus.CONFIRMED, registeredByAccountId = "a")
        val writes = MoneyChanges.movedPayments(emptyList(), listOf(charge, charge.copy(id = "p2", seatKey = other)))
        assertTrue(writes.none { "trasladoDe" in it.after })
        assertTrue(MoneyChanges.fitsNotebook(writes, "a"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> done(result: CloudResult<T>): T = (result as CloudResult.Done).value

    private fun me() = (cloud.session.value as CloudSession.Member).accountId

    /** A passenger sold by [accountId]. */
    private fun passenger(accountId: String = me()) =
        Passenger("Paz", "Ana", PassengerDocumentType.DNI, "30111222", registeredByAccountId = accountId, purchaseId = "c1")

    /** The platform owner makes a company; its CEO redeems the code as [user]. */
    private fun newCompany(user: String) {
        System.setProperty(GoogleAccountChooser.EMAIL_SETTING, OWNER)
        runBlocking { cloud.signInWithGoogle(GoogleAccountChooser.pick(RuntimeEnvironment.getApplication())!!) }
        idle()
        val created = runBlocking { cloud.call("crearEmpresa", mapOf("nombre" to "Viajes $user", "ceoNombre" to "Ana", "ceoApellido" to "Paz")) }
        redeem(done(created)["codigo"] as String, user)
    }

    private fun redeem(code: String, user: String) {
        cloud.signOut()
        idle()
        assertEquals(DONE, runBlocking { cloud.redeemWithPassword(code, user, "clave1234", "clave1234") })
        idle()
    }

    private companion object {
        const val OWNER = "owner@example.com"
        val DONE = CloudResult.Done(Unit)
    }
}
