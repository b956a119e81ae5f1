// Stand-in for the Google account chooser (Credential Manager with Google ID), which needs
// Google Play services: it hands out an ID token for the e-mail set in the setting below.
package com.belrator.stubs

import android.content.Context
import java.util.UUID

/**
 * The account the person picks is the Java system property `belrator.google.email`
 * (`mvn ... -Dbelrator.google.email=ana@example.com`, or System.setProperty in a test).
 * Without it the chooser closes as if the person cancelled.
 */
object GoogleAccountChooser {
    const val EMAIL_SETTING = "belrator.google.email"

    private val issued = HashMap<String, String>()

    /** The ID token of the chosen account, or null when none was chosen. */
    @Suppress("UNUSED_PARAMETER")
    fun pick(context: Context): String? {
        val email = System.getProperty(EMAIL_SETTING)?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
        val token = "google-id-" + UUID.randomUUID()
        synchronized(issued) { issued[token] = email }
        return token
    }

    /** The e-mail an ID token was issued for, as Google's token check would tell the sign-in service. */
    internal fun emailOf(idToken: String?): String? = synchronized(issued) { issued[idToken] }
}
