/*
 * Defines the appearance choices a user can pick, each with a display label and help text.
 */
package com.belrator.app.ui.theme

/**
 * Stored by constant name, so renaming a constant makes saved preferences fall back to AUTOMATIC.
 */
enum class AppearanceMode(val label: String, val help: String) {
    AUTOMATIC("Automático", "Claro de día y oscuro de noche, como el teléfono"),
    LIGHT("Futurista claro", "Se lee mejor al sol"),
    DARK("Futurista oscuro", "Cansa menos la vista de noche"),
}
