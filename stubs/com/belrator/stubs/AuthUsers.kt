// Stand-in for the Firebase Authentication server: the user accounts and their custom claims.
package com.belrator.stubs

import java.util.UUID

/** One account of the sign-in service. [claims] are the custom claims the backend sets. */
class StandInUser internal constructor(
    val uid: String,
    val email: String,
    internal var password: String?,
    /** "password" or "google.com", the provider the account was made with. */
    val provider: String,
) {
    @Volatile
    var claims: Map<String, Any> = emptyMap()
        internal set
}

/** The users of the sign-in service, by e-mail. */
object AuthUsers {
    private val byEmail = LinkedHashMap<String, StandInUser>()

    @Synchronized
    fun find(email: String): StandInUser? = byEmail[email.lowercase()]

    @Synchronized
    fun byUid(uid: String): StandInUser? = byEmail.values.firstOrNull { it.uid == uid }

    @Synchronized
    internal fun create(email: String, password: String?, provider: String): StandInUser =
        StandInUser(UUID.randomUUID().toString().replace("-", "").take(28), email.lowercase(), password, provider)
            .also { byEmail[it.email] = it }

    @Synchronized
    internal fun setClaims(user: StandInUser, claims: Map<String, Any>) {
        user.claims = claims
    }

    @Synchronized
    internal fun remove(user: StandInUser) {
        byEmail.remove(user.email)
    }

    @Synchronized
    internal fun clear() = byEmail.clear()
}
