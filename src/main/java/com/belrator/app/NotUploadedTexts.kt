package com.belrator.app

/**
 * Textos sobre movimientos anotados sin señal que todavía no se subieron.
 */
object NotUploadedTexts {
    /** Aviso de movimientos anotados sin señal que faltan subir. */
    fun pending(count: Int): String = buildString {
        // Only 1 takes the singular. Every other count, including 0, takes the plural.
        append(if (count == 1) "⏳ Falta subir 1 movimiento anotado" else "⏳ Faltan subir $count movimientos anotados")
        append(" sin señal. Se suben solos cuando vuelve la señal; no desinstales la app ni borres sus datos hasta entonces.")
    }

    /** Texto del banner de movimientos anotados sin señal que no se pudieron subir. */
    fun banner(count: Int): String = buildString {
        append(if (count == 1) "1 movimiento anotado sin señal no se pudo subir" else "$count movimientos anotados sin señal no se pudieron subir")
        // Starts with a period because it closes the count sentence above.
        append(". Tocá acá para verlos.")
    }
}
