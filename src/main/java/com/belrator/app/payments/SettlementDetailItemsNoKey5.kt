package com.belrator.app.payments

/** Default content type for the settlement rows of the detail list: none. */
internal object SettlementDetailSettlementItemsNoKey : (Any) -> Void? {
    /**
     * Returns null for every item, so all settlement rows share one content type.
     */
    override fun invoke(item: Any) = null
}
