package com.belrator.app.dashboard

/** Totales de un mes: lo cobrado y los gastos. */
data class MonthFigures(val month: String, val collected: Long, val expenses: Long)
