package com.belrator.app.trips

/**
 * Estado descriptivo del acceso de UNA cuenta a un viaje. Se deriva de los grants por cuenta
 * (ver [TripGrantAccess.stateOf]), nunca se almacena.
 *
 * Derivación:
 *  - [FULL] grant con TODAS las capacidades concedibles.
 *  - [PARTIAL] grant con un subconjunto no vacío.
 *  - [NONE] sin grant, o grant con 0 capacidades.
 */
enum class TripGrantState { NONE, FULL, PARTIAL }
