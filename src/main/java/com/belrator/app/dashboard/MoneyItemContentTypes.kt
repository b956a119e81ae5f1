/*
 * Adapts a per-entry content-type function to a lookup by index over items.
 */
package com.belrator.app.dashboard

internal class MoneyItemContentTypes(
    private val contentType: (HomeMoney) -> Any?,
    private val items: List<HomeMoney>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
