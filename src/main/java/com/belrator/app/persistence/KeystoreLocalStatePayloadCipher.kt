package com.belrator.app.persistence

import com.belrator.app.accounts.AccountPayloadCipher
import com.belrator.app.accounts.KeystoreAccountPayloadCipher

/**
 * Seals the local state through a Keystore-backed [AccountPayloadCipher] under this class's own alias.
 */
class KeystoreLocalStatePayloadCipher(
    private val delegate: AccountPayloadCipher = KeystoreAccountPayloadCipher(ALIAS),
) : LocalStatePayloadCipher {

    /**
     * Both methods pass straight through, so the sealed format and any exceptions are whatever the
     * delegate produces; a null from the delegate's reveal throws.
     */
    override fun seal(plainText: String): String = delegate.seal(plainText)

    override fun reveal(sealed: String): String = checkNotNull(delegate.reveal(sealed))

    private companion object {
        /** Keystore alias for the local state key. */
        const val ALIAS = "jc_turismo_local_state"
    }
}
