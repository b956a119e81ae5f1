package com.belrator.app.payments

/** Default content type for the expense rows of the detail list: none. */
internal object SettlementDetailItemsNoKey : (Any) -> Void? {
    /**
     * Returns null for every item, so all expense rows share one content type.
     */
    override fun invoke(item: Any) = null
}
