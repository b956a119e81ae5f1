/*
 * Renders one row of a lazy parcel list. It takes the parcel at the given index, works out its
 * ledger balance, reversal state, linked concept and action permissions from the full trip list,
 * and passes them to ParcelCard. The collect and void callbacks only clear the denial message and
 * store the parcel id in shared state. The review callback sends a review command through
 * onParcelsChange and shows any denial it returns. Each callback is remembered in its own slot, in
 * a fixed order, and rebuilt only when what it captures changes.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.PaymentStatus

class TripParcelsItemsContent(private val `$items`: List<TripParcel>, private val `$tripParcels`: List<TripParcel>, private val `$canRegister`: Boolean, private val `$tripClosed`: Boolean, private val `$canVoidAny`: Boolean, private val `$actorAccountId`: String, private val `$canReview`: Boolean, private val `$deniedMessage`: MutableState<String?>, private val `$collectingId`: MutableState<String?>, private val `$accountNames`: Map<String, String>, private val `$attachments`: AttachmentStore, private val `$voidingId`: MutableState<String?>, private val `$onParcelsChange`: ((List<TripParcel>.() -> ParcelsOutcome) -> ParcelDenial?), private val `$role`: UserRole, private val `$now`: () -> Long) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override operator fun invoke(
    `$this$items`: LazyItemScope,
    it: Int,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // Starts from the caller's changed bits; an argument the caller has not classified is checked
    // against the composer here.
    var `$dirty` = `$changed`
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    if ((`$changed` and 0x6) == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 0x4 else 0x2
    }
    if ((`$changed` and 0x30) == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(it)) 0x20 else 0x10
    }
    // The body runs unless both the scope and the index are known to be unchanged and skipping is
    // allowed; otherwise skipToGroupEnd keeps the previous output.
    if (`$composer`.shouldExecute((`$dirty` and 0x93) != 0x92, `$dirty` and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // The index must be a valid position in the items list, or get throws.
      val p: TripParcel = `$items`.get(it)
      `$composer`.startReplaceGroup(912957289)
      sourceInformation(`$composer`, "CN(parcel)*229@10964L117,243@11824L114,247@11971L550,218@10053L2487:TripParcelsScreen.kt#rkuffq")
      // The balance comes from the whole trip list, not only the shown items, so collections that
      // are filtered out still reduce it.
      val balance = ParcelLedger.balanceOf(`$tripParcels`, p)
      // This is true both for a reversal entry itself and for an original entry that has a
      // reversal.
      val reversed = p.isReversal || ParcelLedger.isReversed(`$tripParcels`, p.id)
      val reversedByOwner = !p.isReversal && ParcelLedger.isReversed(`$tripParcels`, p.id)
      val concept = `$tripParcels`.firstOrNull({ it.id == p.collectionOfParcelId })
      // For example, a fully collected parcel with balance 0 cannot be collected again, nor can a
      // collection entry, a rejected parcel or any parcel on a closed trip.
      val canCollect = `$canRegister` && !`$tripClosed` && !reversed && !p.isCollection && balance > 0L && p.status != PaymentStatus.REJECTED
      // Since && binds tighter than ||, an actor without canVoidAny may void only their own
      // parcels, and only with register rights.
      val canVoid = !p.isReversal && !ParcelLedger.isReversed(`$tripParcels`, p.id) && !`$tripClosed` && (`$canVoidAny` || `$canRegister` && ParcelLedger.isOwn(p, `$actorAccountId`))
      val canReview = `$canReview` && p.awaitsVerification && !p.isReversal
      sourceInformationMarkerStart(`$composer`, -1078896308, "CC(remember):TripParcelsScreen.kt#9igjgp")
      val collectDenied = `$deniedMessage`
      val collectTarget = `$collectingId`
      // The non-short-circuit or makes every changed call run, which keeps the number of composer
      // slots the same on every pass.
      val invalidCollect = `$composer`.changed(collectDenied) or `$composer`.changed(collectTarget) or `$composer`.changed(p)
      var rememberedCollect = `$composer`.rememberedValue()
      if (invalidCollect || rememberedCollect === Composer.Empty) {
        val collectParcel = p
        val collectingState = `$collectingId`
        val collectDeniedState = `$deniedMessage`
        // Clears any earlier denial before marking this parcel as the one being collected.
        rememberedCollect = { collectDeniedState.value = null; collectingState.value = collectParcel.id }
        `$composer`.updateRememberedValue(rememberedCollect)
      }
      val onCollect = rememberedCollect as Function0<Unit>
      sourceInformationMarkerEnd(`$composer`)
      val accountNames = `$accountNames`
      val attachments = `$attachments`
      sourceInformationMarkerStart(`$composer`, -1078868791, "CC(remember):TripParcelsScreen.kt#9igjgp")
      val voidDenied = `$deniedMessage`
      val voidTarget = `$voidingId`
      val invalidVoid = `$composer`.changed(voidDenied) or `$composer`.changed(voidTarget) or `$composer`.changed(p)
      var rememberedVoid = `$composer`.rememberedValue()
      if (invalidVoid || rememberedVoid === Composer.Empty) {
        val voidParcel = p
        val voidingState = `$voidingId`
        val voidDeniedState = `$deniedMessage`
        // Clears any earlier denial before marking this parcel as the one being voided.
        rememberedVoid = { voidDeniedState.value = null; voidingState.value = voidParcel.id }
        `$composer`.updateRememberedValue(rememberedVoid)
      }
      val onVoid = rememberedVoid as Function0<Unit>
      sourceInformationMarkerEnd(`$composer`)
      sourceInformationMarkerStart(`$composer`, -1078863651, "CC(remember):TripParcelsScreen.kt#9igjgp")
      val reviewDenied = `$deniedMessage`
      val reviewChange = `$onParcelsChange`
      val reviewRole = `$role`
      val reviewActor = `$actorAccountId`
      val reviewClosed = `$tripClosed`
      val reviewNow = `$now`
      // The role is compared by its ordinal.
      val invalidReview = `$composer`.changed(reviewDenied) or `$composer`.changed(reviewChange) or `$composer`.changed(p) or `$composer`.changed(reviewRole.ordinal) or `$composer`.changed(reviewActor) or `$composer`.changed(reviewClosed) or `$composer`.changed(reviewNow)
      var rememberedReview = `$composer`.rememberedValue()
      if (invalidReview || rememberedReview === Composer.Empty) {
        val reviewParcel = p
        val clock = `$now`
        val closed = `$tripClosed`
        val actor = `$actorAccountId`
        val role = `$role`
        val onChange = `$onParcelsChange`
        val deniedState = `$deniedMessage`
        // The clock is read when the callback runs, not during composition; a null denial clears
        // the shown message.
        rememberedReview = { it: Boolean ->
          val result = onChange(ParcelsCommands.review(reviewParcel.id, it, role, actor, closed, clock()))
          val denial = result
          deniedState.value = denial?.let({ ParcelMessages.text(it) })
          Unit
        }
        `$composer`.updateRememberedValue(rememberedReview)
      }
      val onReview = rememberedReview as Function1<Boolean, Unit>
      sourceInformationMarkerEnd(`$composer`)
      ParcelCard(reversed, p, balance, concept, canCollect, onCollect, accountNames, attachments, canVoid, canReview, onVoid, onReview, `$composer`, 0, 0, 0)
      `$composer`.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
