package com.belrator.app.accounts

/** Tipo de contenido de cada fila de cuentas, resuelto por índice. */
class AccountItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must fall within items; the row's type comes from its item, not from its position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
