/*
 * Renders one trip expense per lazy-list position: the callable looks up the expense at the index
 * and hands it, with the shared trip data, to ExpenseRow. ExpenseRow shows the expense's latest
 * review and enables voiding only when the expense can still be voided. The two MutableState
 * holders are owned by the caller, so tapping void writes into them and the caller sees the
 * change.
 */
package com.belrator.app.expenses

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.belrator.app.attachments.AttachmentStore

/**
 * Contenido de cada gasto en la lista del viaje.
 */
internal class ExpenseItemContent(
    private val items: List<TripExpense>,
    private val reviews: List<ExpenseReview>,
    private val accountNames: Map<String, String>,
    private val attachments: AttachmentStore?,
    private val tripExpenses: List<TripExpense>,
    private val tripClosed: Boolean,
    private val canVoidAny: Boolean,
    private val deniedMessageDelegate: MutableState<String?>,
    private val voidingIdDelegate: MutableState<String?>,
) {
    /**
     * The scope is not used, and the index must be within items, or items[index] throws.
     */
    @Composable
    operator fun invoke(
        @Suppress("UnusedParameter") scope: LazyItemScope,
        index: Int,
    ) {
        ExpenseRow(
            items[index], reviews, accountNames, attachments, tripExpenses, tripClosed, canVoidAny,
            deniedMessageDelegate, voidingIdDelegate,
        )
    }
}

/** La tarjeta de un gasto con su revisión, y la anulación si se permite. */
@Composable
internal fun ExpenseRow(
    expense: TripExpense,
    reviews: List<ExpenseReview>,
    accountNames: Map<String, String>,
    attachments: AttachmentStore?,
    tripExpenses: List<TripExpense>,
    tripClosed: Boolean,
    canVoidAny: Boolean,
    deniedMessageDelegate: MutableState<String?>,
    voidingIdDelegate: MutableState<String?>,
) {
    // Reversal entries never get a review, so their card gets null.
    val review = if (expense.isReversal) null else ExpenseReviews.latest(reviews, expense.id)
    // These delegated vars write straight into the caller's states, so the assignments in onVoid
    // reach outside this composable.
    var deniedMessage by deniedMessageDelegate
    var voidingId by voidingIdDelegate
    // Voiding needs all four conditions at once: the expense is not a reversal, it has not already
    // been reversed within tripExpenses, the trip is open, and the caller allows voiding.
    ExpenseCard(
        expense = expense,
        review = review,
        accountNames = accountNames,
        attachments = attachments,
        canVoid = !expense.isReversal &&
            !ExpenseLedger.isReversed(tripExpenses, expense.id) &&
            !tripClosed &&
            canVoidAny,
        // Limpia el aviso de permiso denegado y marca el gasto a anular.
        onVoid = {
            deniedMessage = null
            voidingId = expense.id
        },
    )
}
