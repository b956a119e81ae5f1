package com.belrator.app.cloud

import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountSignIn
import com.belrator.app.accounts.AccountStatus
import com.belrator.app.accounts.AccountUsername
import com.belrator.app.dashboard.UserRole

/**
 * Traduce una [CloudAccountData] (datos simples de la base) a un
 * [AccountRecord] (lo que la aplicacion trabaja en memoria).
 */
object CloudAccounts {

    /** Dominio ficticio que convierte un usuario en un correo tecnico. */
    const val ACCOUNTS_DOMAIN = "cuentas.nubeviaje.example"

    /**
     * El usuario se convierte en un correo tecnico para poder entrar con
     * clave en Firebase sin pedirle un correo real a nadie. Esta direccion no
     * recibe nada: es solo un nombre interno.
     */
    fun emailFor(username: String): String =
        AccountUsername.normalize(username) + "@" + ACCOUNTS_DOMAIN

    /**
     * Un estado que no se reconoce se trata como BLOQUEADA: nunca se le
     * regala el acceso a nadie por un valor que no se entendio.
     */
    fun statusOf(state: String?): AccountStatus = when (state) {
        "PENDIENTE" -> AccountStatus.PENDING_ACTIVATION
        "ACTIVA" -> AccountStatus.ACTIVE
        "BAJA" -> AccountStatus.DEACTIVATED
        else -> AccountStatus.BLOCKED
    }

    /**
     * Exact, case-sensitive match on the enum name. A null or unknown name gives null, which makes
     * accountOf drop the account.
     */
    fun roleOf(role: String?): UserRole? =
        UserRole.entries.firstOrNull { it.name == role }

    /**
     * A null or unrecognized method becomes NotChosen instead of failing. With "clave", a missing
     * username becomes an empty string.
     */
    fun signInOf(data: CloudAccountData): AccountSignIn = when (data.signInMethod) {
        "google" -> AccountSignIn.Google
        "clave" -> AccountSignIn.Password(data.username.orEmpty())
        else -> AccountSignIn.NotChosen
    }

    /**
     * `null` si el rol de la base no existe en esta version: es preferible
     * descartar esa cuenta que mostrarla con un rol inventado.
     */
    fun accountOf(data: CloudAccountData): AccountRecord? {
        // The role is resolved before anything else, so an account with an unknown role is
        // discarded without building the rest of the record.
        val role = roleOf(data.role) ?: return null
        // The server data carries no update time, so updatedAtMillis starts equal to
        // createdAtMillis.
        return AccountRecord(
            id = data.id,
            firstName = data.firstName,
            lastName = data.lastName,
            phone = data.phone,
            role = role,
            status = statusOf(data.state),
            createdByAccountId = data.createdBy,
            createdAtMillis = data.createdAtMillis,
            updatedAtMillis = data.createdAtMillis,
            signIn = signInOf(data),
            isProtected = data.isProtected,
        )
    }

    /** Filtra las cuentas con un rol desconocido sin fallar por eso. */
    fun accountsOf(data: List<CloudAccountData>): List<AccountRecord> =
        data.mapNotNull(::accountOf)
}
