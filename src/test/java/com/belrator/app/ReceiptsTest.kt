/*
 * Checks the receipt path for a payment without any UI: KeystoreAttachmentStore seals the photo
 * into a file, ReceiptSync works out what still needs uploading, ReceiptCloud uploads and fetches
 * it through the FileStore stub, and ReceiptRetention with ReceiptExport decides when a trip's
 * photos may leave the phone and deletes only those written to a ZIP backup. Both tests share one
 * 2048-byte photo, one trip t1 and a payment builder that points at the saved receipt id. The
 * first test needs a signed-in member, obtained by redeeming a company code on
 * CloudSessionRepository.
 */
package com.belrator.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.belrator.app.attachments.KeystoreAttachmentStore
import com.belrator.app.attachments.ReceiptExport
import com.belrator.app.attachments.ReceiptReleaseDenial
import com.belrator.app.attachments.ReceiptReleaseResult
import com.belrator.app.attachments.ReceiptRetention
import com.belrator.app.attachments.ReceiptSources
import com.belrator.app.attachments.ReceiptSync
import com.belrator.app.attachments.ReceiptUpload
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.ReceiptCloud
import com.belrator.app.cloud.ReceiptSyncLog
import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SelectedDeck
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripContract
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange
import com.belrator.stubs.FileStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A payment's receipt: sealed on the phone, uploaded to Storage, fetched back, backed up to a ZIP and freed. */
@RunWith(RobolectricTestRunner::class)
class ReceiptsTest {
    @get:Rule val cloudRule = CloudRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * 2048 bytes in a repeating pattern (byte i is i times 7, wrapped), long enough that a plain
     * copy inside the sealed file would show up.
     */
    private val photo = ByteArray(2048) { (it * 7).toByte() }
    private val trip = Trip(
        "t1", "10/05/2026", "08:00", "Salta", "Cafayate", 2, "06", "AB123CD", "Sin asignar", "",
        TripContract(0, 0), TripStatus.PREPARATION, oneWay = true,
    )

    @After
    fun stop() = scope.cancel()

    private fun payment(receiptId: String) = PaymentRecord(
        "p1", trip.id, SeatAssignmentKey("06", SelectedDeck.UPPER, 1), 100, PaymentMethod.TRANSFERENCIA,
        PaymentStatus.CONFIRMED, registeredByAccountId = "a", receiptId = receiptId,
    )

    @Test
    fun aReceiptIsSealedOnThePhoneUploadedAndFetchedBack() {
        val cloud = CloudSessionRepository(scope).apply { start() }
        val code = CloudTestKit.createCompany()
        runBlocking { cloud.redeemWithPassword(code, "ana", CloudTestKit.PASSWORD, CloudTestKit.PASSWORD) }
        shadowOf(Looper.getMainLooper()).idle()
        val member = cloud.session.value as CloudSession.Member

        val store = KeystoreAttachmentStore(context)
        val id = store.save(photo)!!
        // Reading the bytes as ISO-8859-1 maps each byte to one char, so contains() checks whether
        // the photo's byte run appears anywhere in the sealed file.
        val sealed = File(context.filesDir, "comprobantes/$id.enc").readBytes()
        assertFalse(String(sealed, Charsets.ISO_8859_1).contains(String(photo, Charsets.ISO_8859_1)))
        assertArrayEquals(photo, store.read(id))

        val receipts = ReceiptCloud(store, ReceiptSyncLog.from(context))
        // Recomputed on each call so it reflects the done-log after uploads; with the single
        // payment pointing at id, it expects exactly one upload.
        fun pending() = ReceiptSync.toUpload(
            listOf(trip), emptyList(), listOf(payment(id)), emptyList(), emptyList(),
            PendingExistsRef(store), receipts.done(member.companyId), 0L,
        )
        assertEquals(listOf(ReceiptUpload(trip.id, id)), pending())
        runBlocking { pending().forEach { assertTrue(receipts.upload(member.companyId, member.accountId, it)) } }
        // The object under the receipt's cloud path holds 2048 bytes, the photo's own size.
        assertEquals(photo.size.toLong(), FileStore.bytesUnder(ReceiptSync.pathOf(member.companyId, trip.id, id)))
        assertTrue(pending().isEmpty())

        // Gone from this phone: the viewer's fetcher brings it back from the cloud and keeps it.
        assertTrue(store.delete(id))
        assertArrayEquals(photo, runBlocking { receipts.fetch(member.companyId, trip.id, id) })
        assertArrayEquals(photo, store.read(id))
    }

    @Test
    fun aTripsPhotosAreBackedUpToAZipThenDeletedAndNothingGoesWithoutABackup() {
        val store = KeystoreAttachmentStore(context)
        val id = store.save(photo)!!
        val approved = trip.copy(status = TripStatus.APPROVED)
        val day = ReceiptRetention.DAY_MILLIS
        // The trip went from SETTLED to APPROVED at one day; at seven days (six after approval)
        // release is TOO_SOON, at eight days (seven after) eligibility returns null, meaning
        // allowed.
        val changes = listOf(TripStatusChange(trip.id, TripStatus.SETTLED, TripStatus.APPROVED, "a", atMillis = day))
        val items = ReceiptSources.forTrip(trip.id, listOf(payment(id)))
        val inventory = ReceiptRetention.inventory(trip.id, listOf(id), emptyList(), store, store::sizeOf)
        assertEquals(ReceiptReleaseDenial.TOO_SOON, ReceiptRetention.eligibility(approved, UserRole.OWNER, changes, inventory, 7 * day))
        assertEquals(null, ReceiptRetention.eligibility(approved, UserRole.OWNER, changes, inventory, 8 * day))

        // No backup written: nothing leaves the phone.
        val nothing = ReceiptRetention.release(emptyList(), trip.id, emptyList(), "x.zip", "a", store, 8 * day)
        assertEquals(ReceiptReleaseResult.Denied(ReceiptReleaseDenial.EXPORT_FAILED), nothing)
        assertTrue(store.exists(id))

        val zip = ByteArrayOutputStream()
        val export = ReceiptExport.writeTo(zip, approved, items, store)
        // Reads the ZIP back into a name-to-bytes map; generateSequence stops when nextEntry
        // returns null, and readBytes reads only the current entry.
        val entries = ZipInputStream(ByteArrayInputStream(zip.toByteArray())).use { z ->
            generateSequence { z.nextEntry }.associate { it.name to z.readBytes() }
        }
        assertArrayEquals(photo, entries["cobro-1.jpg"])
        // The index entry lists each photo as quoted, semicolon-separated fields, with the file
        // name followed by a field starting with Cobro.
        assertTrue(String(entries.getValue(ReceiptExport.INDEX_NAME)).contains("\"cobro-1.jpg\";\"Cobro"))
        // Only ids the export reports as written are released: the result is Applied with one
        // archive for id, and the local file is gone.
        val released = ReceiptRetention.release(emptyList(), trip.id, export.writtenIds, "x.zip", "a", store, 8 * day)
        assertEquals(listOf(id), (released as ReceiptReleaseResult.Applied).archives.map { it.receiptId })
        assertFalse(store.exists(id))
    }
}
