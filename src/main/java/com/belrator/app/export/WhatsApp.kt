package com.belrator.app.export

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Abre WhatsApp, probando primero la app común y después la de empresas.
 */
object WhatsApp {
    /**
     * The list order is the preference: the regular app is tried before the business one.
     */
    private val PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")

    /**
     * Abre una conversación con [number] sin armar ningún mensaje.
     */
    fun openChat(context: Context, number: String): Boolean = runCatching {
        // NEW_TASK allows starting from a non-activity context. Any failure, not only a missing
        // app, returns false.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess

    /**
     * Manda [send] a la primera app de WhatsApp instalada, con [number] como
     * destinatario. Devuelve false si no hay ninguna.
     */
    internal fun sendTo(context: Context, send: Intent, number: String): Boolean {
        for (pkg in PACKAGES) {
            val intent = Intent(send).apply {
                setPackage(pkg)
                // The recipient goes in the "jid" extra, with the s.whatsapp.net suffix appended
                // to number.
                putExtra("jid", "$number@s.whatsapp.net")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Only a missing app moves on to the next package. Any other exception propagates.
            try {
                context.startActivity(intent)
                return true
            } catch (_: ActivityNotFoundException) {
            }
        }
        return false
    }
}
