package com.belrator.app.payments

/** Maps a list index to the content type of the expense row at that index. */
internal class SettlementDetailItemsContentMapping(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The index must be a Number within the bounds of items, otherwise the call throws.
     */
    override fun invoke(index: Any?) = contentType(items[(index as Number).toInt()])
}
