package com.belrator.app.payments

/**
 * Lo que le entregaron a la empresa: efectivo, transferencias, el desglose por
 * verificador ([verifiedBy]) y lo que tiene cada otro cobrador ([withOthers]).
 * [cashIn] vale por defecto lo mismo que [cash].
 */
data class CompanyMoney(
  val cash: Long,
  val transfer: Long,
  val verifiedBy: List<Pair<String, Long>>,
  val cashIn: Long = cash,
  /** El efectivo que salió del flujo (gastos). */
  val cashExpenses: Long = 0L,
  val withOthers: List<Pair<String, Long>> = emptyList(),
  val inTransit: Long = 0L,
)
