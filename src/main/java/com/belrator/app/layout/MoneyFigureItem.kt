package com.belrator.app.layout

/** Una cifra: su etiqueta, su monto y su tinta (neutra si no se indica). */
data class MoneyFigureItem(
    val label: String,
    val amount: Long,
    val tone: MoneyTone = MoneyTone.PLAIN,
)
