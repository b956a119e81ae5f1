package com.belrator.app.export

/** Fila del listado: un pasajero con sus butacas en el tramo. */
data class PassengerListRow(
    val seat: String,
    val leg: String,
    val name: String,
    val document: String,      // "DNI 12345678"
    val phone: String,
    val boardingPoint: String,
    val journey: String,
    val kind: String,
    val responsibleAdult: String,  // solo menores
    val lapMinors: String,         // "Nombre (Doc)" separados por " / "
    val farePrice: Long,
    val credited: Long,
    val balance: Long,
    val alightingPoint: String = "",
    val seatCount: Int = 1,        // butacas del pasajero
)
