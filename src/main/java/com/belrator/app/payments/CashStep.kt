package com.belrator.app.payments

/**
 * Un paso del recuento del arqueo: su etiqueta, el importe ya formateado y si
 * es la línea de total.
 */
data class CashStep(val label: String, val amountText: String, val total: Boolean = false)
