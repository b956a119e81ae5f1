package com.belrator.app.expenses

/**
 * Valor nulo por defecto para cada ítem de la lista de gastos.
 */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores the element, so every item gets the same null key.
     */
    override fun invoke(element: Any?): Any? = null
}
