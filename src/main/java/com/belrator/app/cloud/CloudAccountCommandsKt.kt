@file:JvmName("CloudAccountCommandsKt")

package com.belrator.app.cloud

/** Reads the returned code out of a callable result, or keeps its denial. */
fun CloudResult<Map<*, *>>.codeOrDenial(): CloudResult<String> = when (this) {
    is CloudResult.Done -> {
        val code = value["codigo"] as? String
        // A success without a string "codigo" becomes an UNKNOWN denial.
        if (code != null) CloudResult.Done(code) else CloudResult.Denied(CloudDenial.UNKNOWN)
    }

    is CloudResult.Denied -> this
}
