// Stand-in for com.google.mlkit.common.MlKitException (ML Kit needs Google Play services, which
// the host lacks): the failure of a scan, with its error code.
package com.google.mlkit.common

class MlKitException(message: String, val errorCode: Int) : Exception(message)
