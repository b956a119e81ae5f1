/*
 * Encrypts and decrypts account payload strings with an AES key kept in the Android Keystore under
 * the given alias. seal encrypts UTF-8 text with AES-GCM and returns the Base64 IV and ciphertext
 * joined by a colon. reveal splits that form, rebuilds the GCM spec from the IV and decrypts.
 * secretKey looks the key up by alias on each call and generates it when it is absent, so both
 * methods use one key per alias.
 */
package com.belrator.app.accounts

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** Protección local con claves AES-GCM no exportables del Android Keystore. */
class KeystoreAccountPayloadCipher(
    private val alias: String = DEFAULT_ALIAS
) : AccountPayloadCipher {
    override fun seal(plainText: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed to init, so the provider supplies one; it is stored in front of the
        // ciphertext because reveal needs it.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val encrypted = cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8))
        return "${cipher.iv.encode()}:${encrypted.encode()}"
    }

    override fun reveal(sealed: String): String {
        val parts = sealed.split(':')
        // Base64 text holds no colon, so a well-formed value splits into exactly two parts;
        // anything else fails with IllegalArgumentException.
        require(parts.size == 2) { "Payload de cuentas con formato desconocido" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val specification = GCMParameterSpec(TAG_BITS, parts[0].decode())
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), specification)
        // doFinal checks the GCM tag, so text sealed under another key or altered throws
        // AEADBadTagException instead of returning data.
        return String(cipher.doFinal(parts[1].decode()), StandardCharsets.UTF_8)
    }

    private fun secretKey(): SecretKey {
        // The AndroidKeyStore must be loaded before entries can be read; load(null) does this.
        val keyStore = KeyStore.getInstance(PROVIDER).apply { load(null) }
        (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return generator.generateKey()
    }

    private fun ByteArray.encode(): String = Base64.getEncoder().encodeToString(this)

    private fun String.decode(): ByteArray = Base64.getDecoder().decode(this)

    private companion object {
        const val DEFAULT_ALIAS = "jc_turismo_account_store"
        const val PROVIDER = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val TAG_BITS = 128
    }
}
