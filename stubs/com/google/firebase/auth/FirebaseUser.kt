// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase is not served by the Maven registry).
package com.google.firebase.auth

import com.belrator.stubs.StandInUser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The signed-in user. Like the real SDK it keeps the claims of the last ID token it got:
 * new claims set by the backend arrive only with getIdToken(true).
 */
class FirebaseUser internal constructor(private val record: StandInUser, private val provider: String) {

    private var tokenClaims: Map<String, Any> = record.claims

    /** The claims of the token this device holds, which is what the server's rules see. */
    internal val claimsInToken: Map<String, Any> get() = tokenClaims

    val uid: String get() = record.uid
    val email: String? get() = record.email

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh) tokenClaims = record.claims
        return Tasks.forResult(GetTokenResult(tokenClaims, provider))
    }

    fun reauthenticate(credential: AuthCredential): Task<Void?> {
        val ok = credential is EmailAuthCredential &&
            credential.email.equals(record.email, ignoreCase = true) &&
            record.password != null && credential.password == record.password
        return if (ok) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."))
    }

    fun updatePassword(password: String): Task<Void?> {
        record.password = password
        return Tasks.forResult(null)
    }
}

/** What an ID token says: its claims and the provider used to sign in. */
class GetTokenResult internal constructor(val claims: Map<String, Any>, val signInProvider: String?)
