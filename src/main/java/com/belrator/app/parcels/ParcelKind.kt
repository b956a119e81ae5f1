package com.belrator.app.parcels

/**
 * Qué tipo de bulto viaja en el autobús.
 */
enum class ParcelKind(val displayName: String) {
    /** Equipaje del pasajero por encima de lo que lleva sin cargo. */
    EQUIPAJE("Equipaje extra"),

    /** Paquete enviado como encomienda. */
    ENCOMIENDA("Encomienda"),
}
