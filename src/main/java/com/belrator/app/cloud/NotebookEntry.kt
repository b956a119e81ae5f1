package com.belrator.app.cloud

/**
 * Un asiento de la libreta: el movimiento [write] que una cuenta anotó para
 * una empresa, con el momento en que se anotó.
 */
data class NotebookEntry(
  val id: String,
  val companyId: String,
  val accountId: String,
  val write: MoneyWrite,
  val atMillis: Long,
)
