/*
 * Draws one transfer inbox entry as a card. When reviewing is allowed, the user's choice is
 * written into two shared state holders: the chosen record's id and the decision's name.
 * accountNames and attachments go straight through to TransferInboxCard.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belrator.app.attachments.AttachmentStore

private class TransferItemContent(
    private val items: List<Any>,
    private val accountNames: Map<String, String>,
    private val attachments: AttachmentStore,
    private val canReviewTransfers: Boolean,
    private val askedRecordIdState: MutableState<String?>,
    private val askedDecisionNameState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException when the item at index is not a TransferInboxItem.
        val item = items[index] as TransferInboxItem
        TransferInboxCard(
            item = item,
            accountNames = accountNames,
            attachments = attachments,
            onDecision = { decision ->
                if (canReviewTransfers) {
                    // Runs only when canReviewTransfers is true, so otherwise a decision leaves
                    // both states unchanged. Both are set in the same callback, so they describe
                    // the same pick.
                    askedRecordIdState.value = item.record.id
                    askedDecisionNameState.value = decision.name
                }
            }
        )
    }
}
