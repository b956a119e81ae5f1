// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase is not served by the Maven registry):
// e-mail/password and Google sign-in against com.belrator.stubs.AuthUsers, in memory.
package com.google.firebase.auth

import com.belrator.stubs.AuthUsers
import com.belrator.stubs.GoogleAccountChooser
import com.belrator.stubs.MainThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    /** Told on registration and on every sign-in and sign-out, on the main thread. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Host and port are ignored in this stub, while the real SDK sends its requests to the
     * emulator at that address.
     */
    @Suppress("UNUSED_PARAMETER")
    fun useEmulator(host: String, port: Int) = Unit

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners += listener }
        MainThread.post { if (synchronized(listeners) { listener in listeners }) listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners -= listener }
    }

    fun signOut() {
        if (currentUser == null) return
        currentUser = null
        changed()
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = AuthUsers.find(email)
        if (user == null || user.password == null) {
            return Tasks.forException(FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user with this e-mail."))
        }
        if (user.password != password) {
            return Tasks.forException(FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."))
        }
        return signedIn(FirebaseUser(user, "password"))
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = when (credential) {
        is GoogleAuthCredential -> {
            val email = GoogleAccountChooser.emailOf(credential.idToken)
            if (email == null) {
                Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The Google ID token is not valid."))
            } else {
                val user = AuthUsers.find(email) ?: AuthUsers.create(email, null, "google.com")
                signedIn(FirebaseUser(user, "google.com"))
            }
        }
        is EmailAuthCredential -> signInWithEmailAndPassword(credential.email, credential.password)
    }

    /**
     * The user is set before the call returns and the task is already complete, while the real SDK
     * finishes sign-in in the background.
     */
    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        changed()
        return Tasks.forResult(AuthResult(user))
    }

    private fun changed() {
        com.belrator.stubs.CloudStore.refreshAll()
        val all = synchronized(listeners) { listeners.toList() }
        all.forEach { listener -> MainThread.post { listener.onAuthStateChanged(this) } }
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

/** The outcome of a sign-in. */
class AuthResult internal constructor(val user: FirebaseUser?)

/** Raised when the sign-in service refuses a credential. */
class FirebaseAuthException(val errorCode: String, message: String) : com.google.firebase.FirebaseException(message)
