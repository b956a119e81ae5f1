package com.belrator.app.dashboard

/** Contenido del panel de bienvenida. */
data class WelcomeContent(
    val greeting: String,            // "Hola, <nombre>"
    val intro: String,               // frase de una línea
    val listTitle: String,           // título de la lista de pasos
    val steps: List<WelcomeStep>,
    val buttonText: String,          // texto del botón
    val opensAccounts: Boolean,      // el botón lleva a sumar gente (si no, a los viajes)
)
