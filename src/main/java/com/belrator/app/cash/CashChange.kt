package com.belrator.app.cash

/** Un cambio del libro de caja: recibe los movimientos actuales y devuelve el resultado. */
typealias CashChange = (List<CashHandover>) -> CashOutcome
