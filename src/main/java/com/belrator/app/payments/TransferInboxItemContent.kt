package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Contenido de un ítem de la lista de transferencias revisadas: una tarjeta compacta por transferencia.
 */
private class TransferInboxItemContent(
    private val items: List<TransferInboxItem>,
    private val accountNames: Map<String, String>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must fall inside items; any other value throws.
        val item = items[index]
        ReviewedTransferCard(item, accountNames)
    }
}
