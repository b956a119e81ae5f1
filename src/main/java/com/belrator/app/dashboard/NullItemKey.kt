package com.belrator.app.dashboard

/** Función de ítem sin estado que ignora su argumento y devuelve siempre null. */
internal object NullItemKey : (Any) -> Nothing? {
    /**
     * The result type is Nothing?, so this can only ever return null, whatever item it gets.
     */
    override fun invoke(_item: Any): Nothing? = null
}
