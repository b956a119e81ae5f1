package com.belrator.app.expenses

/**
 * Catálogo cerrado de conceptos de gasto. `OTRO` necesita texto libre,
 * porque ahí el usuario tiene que contar en qué se gastó.
 */
enum class ExpenseConcept(val displayName: String) {
    COMBUSTIBLE("Combustible"),
    PEAJE("Peaje"),
    COMIDA("Comida"),
    ALOJAMIENTO("Alojamiento"),
    REPARACION("Reparación"),
    ESTACIONAMIENTO("Estacionamiento"),
    /**
     * The form rules leave its description empty and require typed text.
     */
    OTRO("Otro"),
}
