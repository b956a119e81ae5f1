package com.belrator.app.cloud

/**
 * An account state action, the vocabulary the `cambiarEstado` callable takes.
 * A refusal comes back from [CloudAccountCommands.changeState] as
 * [CloudResult.Denied].
 */
enum class AccountStateAction {

    /** Lock the account. */
    BLOQUEAR,

    /** Lift a lock. */
    DESBLOQUEAR,

    /** Withdraw the account. */
    BAJA,

    /** Bring a withdrawn account back. */
    REACTIVAR,
}
