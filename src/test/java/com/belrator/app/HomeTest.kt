/*
 * Checks the Inicio dashboard through MainActivity on a tall screen, seeding trips, sales and
 * money straight through CompanyRepository rather than the screens. sold() saves a trip whose
 * seats the given accounts sell at a fare with half of it paid, together with the seat events
 * SeatEvents makes for them. money() adds one confirmed payment and one toll expense in a single
 * save. The assertions count texts for the seller ranking, the Semana and Mes scopes, the
 * six-month chart and the Entregar handover. The second test lays text out natively on a
 * phone-sized screen to check that each amount fits one line.
 */
package com.belrator.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.text.TextLayoutResult
import com.belrator.app.audit.SeatEvents
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessions
import com.belrator.app.cloud.CompanyRepositories
import com.belrator.app.cloud.MoneyChanges
import com.belrator.app.cloud.SeatOccupancy
import com.belrator.app.cloud.SeatOccupant
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.cloud.TripChanges
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseConcept
import com.belrator.app.expenses.TripExpense
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccountGrant
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Inicio, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class HomeTest {
    @get:Rule(order = 0)
    val cloud = CloudRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The getter looks the repository up from the current activity on every access.
     */
    private val company get() = CompanyRepositories.repository(compose.activity)

    /** As the signed-in CEO: trip [id] [days] ahead whose seats 1, 2... [sellers] sold now, each at $ [fare] with half of it paid; [shared] first seats are one purchase. */
    private fun sold(id: String, days: Long, sellers: List<String>, shared: Int = 0, fare: Long = 2000): Trip {
        val date = LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        // distinct gives a seller who sold several seats a single grant.
        val grants = sellers.distinct().map { TripAccountGrant(it, setOf(TripCapability.COLLECT_PAYMENTS)) }
        val trip = Trip(id, date, "08:00", "Salta", "Cafayate", 2, "06", "AB123CD", "Sin asignar", "", TripContract(0, 0), TripStatus.PREPARATION, grants)
        val now = System.currentTimeMillis()
        val sales = sellers.mapIndexed { i, seller ->
            val passenger = Passenger("P$i", "Ana", PassengerDocumentType.DNI, "3011122$i", farePrice = fare, advance = fare / 2,
                registeredByAccountId = seller, purchaseId = if (i < shared) "C1" else "")
            SeatWrite(SeatAssignmentKey("06", SelectedDeck.UPPER, i + 1), null, SeatOccupant(SeatOccupancy.SALE, passenger))
        }
        // Each sale gets the events of a new assignment, registered by its seller at now.
        val events = sales.flatMap { SeatEvents.forNewAssignment(id, it.key, it.after!!.passenger, false, it.after!!.passenger.registeredByAccountId, now) }
        runBlocking {
            company.saveTrips(TripChanges.between(emptyList(), listOf(trip)))
            company.saveSeats(id, sales, events = events)
        }
        return trip
    }

    /** Now, as [ceo]: $ [paid] paid on seat 2 of [paidOn] and $ [spent] of tolls on [spentOn]. */
    private fun money(ceo: String, paidOn: Trip, paid: Long, spentOn: Trip, spent: Long) {
        val now = System.currentTimeMillis()
        // The payment goes on seat 2 of paidOn.
        val payment = PaymentRecord("PAY|1", paidOn.id, SeatAssignmentKey("06", SelectedDeck.UPPER, 2), paid, PaymentMethod.EFECTIVO,
            PaymentStatus.CONFIRMED, registeredByAccountId = ceo, atMillis = now)
        val expense = TripExpense("GAS|1", spentOn.id, spent, ExpenseConcept.PEAJE, PaymentMethod.TRANSFERENCIA, registeredByAccountId = ceo, atMillis = now)
        runBlocking {
            // The payment and the expense writes are joined into one saveMoney call.
            company.saveMoney(MoneyChanges.payments(emptyList(), listOf(payment)) + MoneyChanges.expenses(emptyList(), listOf(expense)))
        }
        compose.waitForIdle()
    }

    @Test
    fun theCeoSeesTheSellersRankedAndSixMonthsButNoCashToHandOverWhileASellerHandsHersOver() {
        CloudTestKit.member(UserRole.SELLER, user = "bea")
        MoneyTestKit.addAccount(UserRole.SELLER, "dora", "Dora")
        compose.signIn("ana")
        val member = CloudSessions.repository(compose.activity).session.value as CloudSession.Member
        // single throws unless exactly one account has each first name.
        val (ceo, bea, dora) = listOf("Ana", "Bea", "Dora").map { n -> member.accounts.single { it.firstName == n }.id }
        // Bea sold 2 passengers on 3 seats and Dora 1 on the trip ahead; each one more on a later trip.
        val first = sold("v1", 5, listOf(bea, bea, bea, dora), shared = 2)
        val later = sold("v2", 20, listOf(bea, dora))
        money(ceo, later, 1000, first, 2500)

        // The default view covers v1. Bea has 3 seats but 2 passengers because of the shared
        // purchase, at 3 × 1000 = 3000; Dora has 1 seat and 1000.
        assertEquals(listOf(1, 1, 1, 1), listOf("1. Bea Sol", "2 pasajeros · 3 asientos · Cobrado $ 3.000", "2. Dora Sol", "1 pasajero · Cobrado $ 1.000").map { compose.count(it) })
        for (scope in listOf("Semana", "Mes")) {
            compose.click(scope)
            // Both trips count: Bea has 3 passengers, 4 seats and 4000, and Dora has 2 passengers
            // and 1000 + 1000 + 1000 = 3000, the last being the CEO's payment on her seat.
            assertEquals(listOf(1, 1), listOf("3 pasajeros · 4 asientos · Cobrado $ 4.000", "2 pasajeros · Cobrado $ 3.000").map { compose.count(it) })
            assertEquals(listOf(1, 1), listOf("1. Bea Sol", "2. Dora Sol").map { compose.count(it) })
        }
        // The last of the six months is this one, with all that was collected and spent.
        val month = listOf("Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic")[LocalDate.now().monthValue - 1]
        // The current month's bar must show the 7000 collected (six half fares plus the payment)
        // and the 2500 spent.
        compose.onNode(hasText(month) and hasText("$ 7.000") and hasText("$ 2.500")).assertExists()
        // Past the welcome panel the whole home fits: the CEO keeps the cash she collected, with nothing to hand over.
        compose.click("Sumar a mi gente")
        compose.click("Inicio")
        // Both trips are listed, and the CEO has nothing to hand over, while bea, signed in, sees
        // Entregar twice.
        assertEquals(listOf(2, 0), listOf("Salta → Cafayate", "Entregar").map { compose.count(it) })

        compose.signOut()
        compose.signIn("bea")
        assertEquals(2, compose.count("Entregar"))
    }

    @Test
    @Config(qualifiers = DIALOG_SCREEN)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone
    fun onAPhoneTheSixMonthsEndInThisOneWithEveryAmountOnOneLine() {
        compose.signIn(CloudTestKit.member(UserRole.OWNER))
        val ceo = (CloudSessions.repository(compose.activity).session.value as CloudSession.Member).accounts.single().id
        // Two seats at 1,248,000 with half paid give 1,248,000, and the extra 2000 payment brings
        // the month to 1,250,000.
        val trip = sold("v1", 5, listOf(ceo, ceo), fare = 1_248_000)
        money(ceo, trip, 2000, trip, 12_500)

        val names = listOf("Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic")
        // Chart bars are the merged nodes that hold a "$ " amount and whose first text is a month
        // name.
        val months = compose.onAllNodes(hasText("$ ", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].map { text -> text.text } }.filter { it.first() in names }
        // The six bars run from five months ago to the current month, in that order.
        assertEquals((5 downTo 0).map { names[LocalDate.now().minusMonths(it.toLong()).monthValue - 1] }, months.map { it.first() })
        assertEquals(listOf("$ 1.250.000", "$ 12.500"), months.last().drop(1))
        // The unmerged tree exposes each amount as its own text node.
        val amounts = compose.onAllNodes(hasText("$ ", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .filter { it.config[SemanticsProperties.Text].single().text.startsWith("$ ") }
        assertEquals(12, amounts.size)
        for (amount in amounts) {
            val layout = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult fills the list with the node's layout, and its lineCount must be
            // 1.
            amount.config[SemanticsActions.GetTextLayoutResult].action!!(layout)
            assertEquals(amount.config[SemanticsProperties.Text].single().text, 1, layout.single().lineCount)
        }
    }
}
