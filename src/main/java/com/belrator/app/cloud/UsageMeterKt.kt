@file:JvmName("UsageMeterKt")

package com.belrator.app.cloud

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction

/**
 * Accesos dentro de una transacción: cada uso cuenta una lectura o una
 * escritura.
 */
val Transaction.reading: Transaction
    get() = also { UsageMeter.read() }

/**
 * Each access of the property counts once and returns the same receiver, so it can be chained.
 * Touching it twice counts twice.
 */
val Transaction.writing: Transaction
    get() = also { UsageMeter.wrote() }

/**
 * Accesos a un documento suelto: se cuentan igual.
 */
val DocumentReference.reading: DocumentReference
    get() = also { UsageMeter.read() }

val DocumentReference.writing: DocumentReference
    get() = also { UsageMeter.wrote() }
