package com.belrator.app.seatmap

/**
 * Shared desk-facing phrasing for sales recorded without signal that still
 * have to be uploaded.
 */
object SeatPendingSaleText {
    const val NOTICE =
        "⏳ Anotada sin señal: falta subir. Se sube sola cuando vuelve la señal; " +
        "si otra persona tomó esta butaca antes, te va a aparecer en «No se pudo subir»."

    /**
     * Inline form of NOTICE, for places with room for one short phrase.
     */
    const val SHORT = "anotada sin señal, falta subir"
}
