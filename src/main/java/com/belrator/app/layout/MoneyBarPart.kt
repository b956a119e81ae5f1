package com.belrator.app.layout

/** Un trozo de la barra: su monto y la tinta que le toca. */
data class MoneyBarPart(val amount: Long, val tone: MoneyTone)
