package com.belrator.app.layout

/** La tinta con que se muestra cada monto según su estado. */
enum class MoneyTone { PLAIN, PAID, OWES, VERIFY, WARNING, EXPENSE, MUTED }
