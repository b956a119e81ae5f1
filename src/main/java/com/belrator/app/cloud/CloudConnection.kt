package com.belrator.app.cloud

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.storage.FirebaseStorage

/**
 * Conexion unica a los servicios de Firebase.
 *
 * Con [usesSimulator] encendido, las mismas llamadas van a los emuladores
 * locales en [HOST] sobre los puertos de abajo, en vez de a la nube.
 *
 * `connect()` solo toma efecto la primera vez que se llama.
 */
object CloudConnection {

    private const val HOST = "127.0.0.1"
    private const val AUTH_PORT = 9099
    private const val FIRESTORE_PORT = 8080
    private const val FUNCTIONS_PORT = 5001
    private const val STORAGE_PORT = 9199

    /** Region donde corren las funciones del backend. */
    const val REGION = "southamerica-east1"

    /** `false` en produccion: si es `true`, la app usa los emuladores locales. */
    val usesSimulator: Boolean = false

    private var connected = false

    /**
     * Synchronized so two threads cannot both see connected as false and point the services at the
     * emulators twice.
     */
    @Synchronized
    fun connect() {
        if (!connected) {
            // The flag is set before the emulator calls, so if one of them throws, later calls do
            // nothing and no retry happens.
            connected = true
            if (usesSimulator) {
                FirebaseAuth.getInstance().useEmulator(HOST, AUTH_PORT)
                FirebaseFirestore.getInstance().useEmulator(HOST, FIRESTORE_PORT)
                FirebaseFunctions.getInstance(REGION).useEmulator(HOST, FUNCTIONS_PORT)
                FirebaseStorage.getInstance().useEmulator(HOST, STORAGE_PORT)
            }
        }
    }
}
