package com.belrator.app.cloud

/**
 * Una cuenta tal como la tiene el servidor, en datos simples. En memoria
 * [com.belrator.app.accounts.AccountRecord] guarda el rol como [UserRole] y
 * el estado como [AccountStatus]; aca van como texto, tal como se guardan y
 * se transmiten. El mapeo a esos tipos lo hace [CloudAccounts].
 */
data class CloudAccountData(
    val id: String,
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    /** Nombre de [com.belrator.app.dashboard.UserRole], sin mapear todavia. */
    val role: String? = null,
    /** Estado como texto del servidor (`"PENDIENTE"`, `"ACTIVA"`, `"BAJA"`...), sin mapear todavia. */
    val state: String? = null,
    /** `"clave"` o `"google"`; nunca aparece una clave, solo el usuario. */
    val signInMethod: String? = null,
    val username: String? = null,
    val isProtected: Boolean = false,
    val createdBy: String = "",
    val createdAtMillis: Long = 0L,
)
