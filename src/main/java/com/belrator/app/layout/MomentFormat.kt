package com.belrator.app.layout

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formato es-AR para marcas de tiempo.
 *
 * Si no hay una marca válida (0 o negativa) mostramos una etiqueta honesta en lugar de
 * imprimir epoch 0 (1/1/1970).
 */
object MomentFormat {
    const val NO_TIME: String = "Sin hora registrada"

    /** dd/MM/yyyy HH:mm, en la zona horaria configurada en el teléfono. */
    fun format(atMillis: Long): String {
        // Zero and negatives both give NO_TIME, so moments before 1970 are never formatted.
        if (atMillis <= 0L) return NO_TIME
        // SimpleDateFormat isn't thread-safe, so a fresh instance per call avoids sharing one.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "AR"))
        return formatter.format(Date(atMillis))
    }

    /** Fecha corta, sin hora. */
    fun date(atMillis: Long): String {
        if (atMillis <= 0L) return NO_TIME
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale("es", "AR"))
        return formatter.format(Date(atMillis))
    }
}
