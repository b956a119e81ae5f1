/*
 * Keeps receipt photos on disk encrypted with AES-GCM under an Android Keystore key, one `.enc`
 * file per id in the app's files directory. `save` picks a random UUID id and `saveAs` takes the
 * caller's id, but both go through `write`, which checks the data, encrypts it and stores the IV
 * length, the IV and the ciphertext. `read` splits that layout back apart and decrypts it. Every
 * public method turns failures into null, false or 0. The key is created on first use and then
 * reused through `alias`.
 */
package com.belrator.app.attachments

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Comprobantes cifrados en disco con una clave de Android Keystore.
 *
 * El archivo contiene únicamente `longitud del IV + IV + foto cifrada`; la
 * autenticación GCM protege contra cambios accidentales o manuales.
 */
class KeystoreAttachmentStore(
    context: Context,
    private val alias: String = DEFAULT_ALIAS,
) : AttachmentStore {
    private val dir = File(context.filesDir, DIRECTORY)

    /**
     * An empty or oversized photo, an invalid id or any keystore or I/O error gives null instead
     * of an exception.
     */
    override fun save(bytes: ByteArray): String? = runCatching {
        val id = newId()
        write(id, bytes)
        id
    }.getOrNull()

    override fun saveAs(id: String, bytes: ByteArray): Boolean = runCatching {
        write(id, bytes)
    }.isSuccess


    /** Escritura común a [save] y [saveAs]; la validación de [id] aplica igual. */
    private fun write(id: String, bytes: ByteArray) {
        require(bytes.isNotEmpty()) { "Comprobante vacío" }
        require(bytes.size <= MAX_BYTES) { "Comprobante demasiado grande" }
        if (!dir.exists()) dir.mkdirs()
        // No IV is passed, so the provider chooses one, and it is read back from `cipher.iv`
        // below.
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, secretKey())
        }
        val encrypted = cipher.doFinal(bytes)
        FileOutputStream(File(dir, fileName(id))).use { stream ->
            stream.write(cipher.iv.size)
            stream.write(cipher.iv)
            stream.write(encrypted)
        }
    }

    override fun read(id: String): ByteArray? = runCatching {
        val file = File(dir, fileName(id))
        // Because `runCatching` is inline, this returns null from `read` itself.
        if (!file.exists()) return null
        val content = file.readBytes()
        require(content.isNotEmpty()) { "Comprobante ilegible" }
        // Bytes are signed, so a first byte above 127 becomes negative and fails the range check.
        val ivSize = content[0].toInt()
        // With ivSize 12, the file must be longer than 13 bytes.
        require(ivSize in 1..MAX_IV_BYTES && content.size > ivSize + 1) {
            "Comprobante ilegible"
        }
        val iv = content.copyOfRange(1, 1 + ivSize)
        val cipherText = content.copyOfRange(1 + ivSize, content.size)
        Cipher.getInstance(TRANSFORMATION).apply {
            // A file that was changed or encrypted with another key fails tag verification in
            // `doFinal`, and `read` returns null.
            init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, iv))
        }.doFinal(cipherText)
    }.getOrNull()

    override fun delete(id: String): Boolean = runCatching {
        File(dir, fileName(id)).delete()
    }.getOrDefault(false)

    override fun exists(id: String): Boolean = runCatching {
        File(dir, fileName(id)).exists()
    }.getOrDefault(false)

    override fun sizeOf(id: String): Long = runCatching {
        // Length of the encrypted file, including the header and GCM tag, or 0 if the file is
        // missing.
        File(dir, fileName(id)).length()
    }.getOrDefault(0L)

    private fun newId(): String = UUID.randomUUID().toString()

    private fun fileName(id: String): String {
        // Only letters, digits and '-' are allowed, so an id cannot hold '/' or '.' and leave
        // `dir`.
        require(id.isNotBlank() && id.all { it.isLetterOrDigit() || it == '-' }) {
            "Identificador de comprobante inválido"
        }
        return "$id$EXTENSION"
    }

    private fun secretKey(): SecretKey {
        // The AndroidKeyStore must be loaded before entries can be read.
        val keyStore = KeyStore.getInstance(PROVIDER).apply { load(null) }
        (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let {
            return it.secretKey
        }
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            PROVIDER,
        )
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build(),
        )
        // The generated key is kept under `alias`, so later calls find it above.
        return keyGenerator.generateKey()
    }

    private companion object {
        const val DIRECTORY = "comprobantes"
        const val EXTENSION = ".enc"
        const val PROVIDER = "AndroidKeyStore"
        const val DEFAULT_ALIAS = "jc_turismo_attachments"
        /**
         * 8 MiB, which is 8,388,608 bytes.
         */
        const val MAX_BYTES = 8 * 1024 * 1024
        const val MAX_IV_BYTES = 32
        const val TAG_BITS = 128
        const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
