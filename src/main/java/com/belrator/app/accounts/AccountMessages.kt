package com.belrator.app.accounts

object AccountMessages {
    /**
     * Exhaustive when: a new AccountStatus will not compile until it gets a label here.
     */
    fun status(status: AccountStatus): String = when (status) {
        AccountStatus.ACTIVE -> "Activa"
        AccountStatus.PENDING_ACTIVATION -> "Pendiente de activación"
        AccountStatus.BLOCKED -> "Bloqueada"
        AccountStatus.DEACTIVATED -> "Dada de baja"
    }
}
