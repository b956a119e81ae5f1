package com.belrator.app.seatmap

/**
 * Tipos de documento de viaje con los que se identifica a un pasajero. [OTRO] cubre cualquier documento
 * que no sea DNI, cédula ni pasaporte.
 */
enum class PassengerDocumentType(val label: String) {
    DNI("DNI"),
    CEDULA("Cédula"),
    PASAPORTE("Pasaporte"),
    /**
     * The visible label is "Documento", not the constant's name.
     */
    OTRO("Documento"),
}
