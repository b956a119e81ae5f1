package com.belrator.app.payments

/**
 * Instantánea de la bandeja: transferencias por confirmar y transferencias ya revisadas.
 */
data class TransferInboxSnapshot(
    val pending: List<TransferInboxItem>,
    val reviewed: List<TransferInboxItem>
)
