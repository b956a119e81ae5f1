package com.belrator.app.payments

// Default per-item `contentType` for the lazy `items` loops: every item has none.
object NoItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every index gets a null key.
     */
    override fun invoke(item: Any?): Any? = null
}
