/*
 * Turns a per-entry key function into a key lookup by index.
 */
package com.belrator.app.dashboard

internal class MoneyItemKeys(
    private val key: (HomeMoney) -> Any,
    private val items: List<HomeMoney>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
