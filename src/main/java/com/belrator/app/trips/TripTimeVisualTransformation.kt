package com.belrator.app.trips

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** El [VisualTransformation] que muestra el horario mientras se tipea. */
class TripTimeVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = TripTimeInput.digitsOf(text.text)
        val out = TripTimeInput.shown(digits)

        val offsetMapping = object : OffsetMapping {
            // Posición en el valor con dígitos respecto de la mostrada: el
            // cursor se corre una a la derecha pasado el segundo dígito, cuando
            // el ":" se dibuja. Con dos dígitos o menos no hay separador.
            override fun originalToTransformed(offset: Int): Int {
                val clamped = offset.coerceIn(0, digits.length)
                // With digits "2250", offset 3 (after the 5) maps to 4, one past the ":".
                return if (clamped > 2 && digits.length > 2) clamped + 1 else clamped
            }

            override fun transformedToOriginal(offset: Int): Int {
                val clamped = offset.coerceIn(0, out.length)
                // Offsets at or before position 2 map unchanged; the final clamp keeps the result
                // within the raw digits.
                val back = if (clamped > 2 && digits.length > 2) clamped - 1 else clamped
                return back.coerceIn(0, digits.length)
            }
        }

        return TransformedText(AnnotatedString(out), offsetMapping)
    }

    /**
     * Instances hold no state, so any two are interchangeable and compare equal; hashCode follows
     * the class to match.
     */
    override fun equals(other: Any?): Boolean = other is TripTimeVisualTransformation

    override fun hashCode(): Int = this::class.hashCode()
}
