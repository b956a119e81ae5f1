package com.belrator.app.seatmap

/**
 * Campos de nombre a fijar en el formulario de pasajeros, junto con los valores que quedan
 * registrados como auto-llenados.
 */
data class NameFill(
    val lastName: String,
    val firstName: String,
    val autoLastName: String,
    val autoFirstName: String,
)
