package com.belrator.app.brand

/**
 * Aviso de "datos simulados" que se puede añadir a los textos que ve el
 * usuario. Está apagado ([show] = `false`).
 */
object DataNotice {

    /**
     * Conmutador explícito. Con `false` el texto se devuelve inalterado.
     */
    val show: Boolean
        get() = false

    /**
     * Shared by withNotice and suffix, and appears only when show is true.
     */
    private const val NOTICE = "Datos simulados"

    /** Antepone el aviso al [text] si [show]; si no, lo devuelve inalterado. */
    fun withNotice(text: String, show: Boolean = DataNotice.show): String =
        if (show) "$NOTICE · $text" else text

    /**
     * Versión para plantillas ya narradas (donde el aviso no puede ir al inicio):
     * sufijo de una interpunción y el aviso, o cadena vacía si está apagado. Así
     * se concatena en una sola expresión sin alterar la puntuación cuando se
     * apaga el conmutador.
     */
    fun suffix(show: Boolean = DataNotice.show): String =
        if (show) " · $NOTICE" else ""
}
