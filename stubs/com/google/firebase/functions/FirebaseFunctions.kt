// Stand-in for com.google.firebase.functions (Firebase is not served by the Maven registry): each
// callable runs in process, in com.belrator.stubs.Backend, as the signed-in user.
package com.google.firebase.functions

import com.belrator.stubs.Backend
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFunctions private constructor() {

    @Suppress("UNUSED_PARAMETER")
    fun useEmulator(host: String, port: Int) = Unit

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        private val shared by lazy { FirebaseFunctions() }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(regionOrCustomDomain: String): FirebaseFunctions = shared
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> = try {
        Tasks.forResult(HttpsCallableResult(Backend.call(name, data)))
    } catch (e: FirebaseFunctionsException) {
        Tasks.forException(e)
    }
}

class HttpsCallableResult internal constructor(val data: Any?)

/** A callable's refusal: [code] and the [details] it sent (here {"motivo": <CloudDenial code>}). */
class FirebaseFunctionsException(message: String, val code: Code, val details: Any?) :
    com.google.firebase.FirebaseException(message) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED,
        RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE, UNIMPLEMENTED, INTERNAL, UNAVAILABLE,
        DATA_LOSS, UNAUTHENTICATED,
    }
}
