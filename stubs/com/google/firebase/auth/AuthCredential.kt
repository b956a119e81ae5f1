// Stand-in for the credential classes of com.google.firebase.auth (Firebase is not served by the Maven registry).
package com.google.firebase.auth

sealed class AuthCredential

internal class GoogleAuthCredential(val idToken: String?) : AuthCredential()

internal class EmailAuthCredential(val email: String, val password: String) : AuthCredential()

object GoogleAuthProvider {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken)
}

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
}
