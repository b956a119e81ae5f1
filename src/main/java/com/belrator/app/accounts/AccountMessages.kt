package com.belrator.app.accounts

import com.belrator.app.cloud.CloudDenial
import com.belrator.app.cloud.CloudMessages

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

    /** The text to show for a refusal. */
    fun message(denial: CloudDenial): String = CloudMessages.text(denial)

    /** Refusals that hold back a trip's approval until something pending is resolved. */
    fun isApprovalBlocker(denial: CloudDenial): Boolean = denial in setOf(
        CloudDenial.PENDING_TRANSFERS,
        CloudDenial.PENDING_PARCELS,
        CloudDenial.PENDING_CASH,
        CloudDenial.EXPENSES_NOT_REVIEWED,
        CloudDenial.SELF_APPROVAL,
    )
}
