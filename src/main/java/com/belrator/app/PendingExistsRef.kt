/*
 * Adapts a KeystoreAttachmentStore existence check into a plain (String) -> Boolean function.
 */
package com.belrator.app

import com.belrator.app.attachments.KeystoreAttachmentStore

internal class PendingExistsRef(private val store: KeystoreAttachmentStore) : (String) -> Boolean {
    override fun invoke(name: String): Boolean = store.exists(name)
}
