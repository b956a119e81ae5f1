/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.belrator.app.platform

private object NoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
