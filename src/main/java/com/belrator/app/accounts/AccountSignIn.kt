package com.belrator.app.accounts

/**
 * Método de entrada de la cuenta:
 * - NotChosen: todavía sin elegir.
 * - Password: usuario y contraseña.
 * - Google: cuenta de Google.
 */
sealed interface AccountSignIn {
    data object NotChosen : AccountSignIn
    /**
     * The only variant with data; AccountRecord.username reads it.
     */
    data class Password(val username: String) : AccountSignIn
    data object Google : AccountSignIn
}
