package com.belrator.app.cash

/**
 * Naturaleza de una entrega de caja.
 *
 *  - RENDICIÓN: entrega lo cobrado; no puede superar lo que queda por rendir.
 *
 *  - CAJA INICIAL: el fondo que adelanta la empresa; sólo la entrega quien
 *    está autorizado.
 */
enum class CashMovementKind(val displayName: String) {
    /**
     * displayName is the text shown to users. Only SETTLEMENT is capped by the available amount.
     */
    SETTLEMENT("Rendición"),
    FLOAT("Caja inicial"),
}
