package com.belrator.app.fleet

/** Tipo de contenido por defecto de cada elemento de la lista: ninguno. */
object FleetScreenNoKey : (Any?) -> Any? {
    /**
     * Every item shares the null content type, so all are treated alike.
     */
    override fun invoke(item: Any?): Any? = null
}
