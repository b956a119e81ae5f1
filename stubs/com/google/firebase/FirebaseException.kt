// Stand-in for com.google.firebase.FirebaseException (Firebase is not served by the Maven registry).
package com.google.firebase

/** Base of every error the Firebase stand-ins raise. */
open class FirebaseException(message: String) : Exception(message)

/** The device has no connection to the Firebase servers. */
class FirebaseNetworkException(message: String) : FirebaseException(message)
