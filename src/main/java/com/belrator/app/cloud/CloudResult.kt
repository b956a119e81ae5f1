package com.belrator.app.cloud

// Resultado de una operación en la nube: hecha con su valor, o denegada con el motivo.
sealed interface CloudResult<out T> {
  data class Done<out T>(val value: T) : CloudResult<T>
  /**
   * Denied is a CloudResult<Nothing>. Because T is declared out, it can be returned wherever any
   * CloudResult<T> is expected.
   */
  data class Denied(val denial: CloudDenial) : CloudResult<Nothing>
}

/** The value of a Done through onDone, or the reason of a Denied through onDenied. */
inline fun <T, R> CloudResult<T>.fold(onDone: (T) -> R, onDenied: (CloudDenial) -> R): R = when (this) {
  is CloudResult.Done -> onDone(value)
  is CloudResult.Denied -> onDenied(denial)
}
