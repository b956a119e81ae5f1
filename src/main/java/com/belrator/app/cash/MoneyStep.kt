package com.belrator.app.cash

import com.belrator.app.layout.MoneyTone

/** Un paso de un cálculo de efectivo: [adds]=true suma [amount], false lo resta. */
data class MoneyStep(val adds: Boolean, val label: String, val amount: Long, val tone: MoneyTone)
