package com.belrator.app.dashboard

/** `contentType = { null }` fijo: singleton sin estado. */
internal object NullItemContentType : (Any) -> Nothing? {
    /**
     * Same shape as NullItemKey: every item gets the same null content type.
     */
    override fun invoke(_item: Any): Nothing? = null
}
