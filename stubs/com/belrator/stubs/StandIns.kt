// The switch of the stand-ins in stubs/ (Firebase, Google sign-in, AndroidKeyStore): the start and
// the tests install them; tests reset them between runs.
package com.belrator.stubs

import com.google.firebase.auth.FirebaseAuth
import java.security.Security

object StandIns {

    /** Puts the AndroidKeyStore stand-in among the security providers, once. */
    @JvmStatic
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
    }

    /**
     * Signs out and forgets every user, document and file. Keys stay, as a phone's keystore keeps
     * them: the app's shared repositories live as long as the process and keep their sealed stores.
     */
    @JvmStatic
    fun reset() {
        install()
        FirebaseAuth.getInstance().signOut()
        CloudStore.clear()
        FileStore.clear()
        AuthUsers.clear()
    }
}
