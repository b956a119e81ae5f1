package com.belrator.app.seatmap

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Groups the digits of an amount by thousands with '.' while the stored
 * value stays digits-only. The separator is display-only.
 */
class ThousandsVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Only digits are kept, so any other character in the text never reaches the display or
        // the offset table.
        val raw = AmountInputFormat.digitsOf(text.text)
        val out = StringBuilder()
        // originalToTransformed[i] = position in `out` right after raw[0..i)
        val originalToTransformed = IntArray(raw.length + 1)
        for (i in raw.indices) {
            // A dot goes before each digit that has a multiple of three digits to its right, so
            // "1234567" shows as "1.234.567".
            if (i > 0 && (raw.length - i) % 3 == 0) out.append('.')
            originalToTransformed[i] = out.length
            out.append(raw[i])
        }
        // The offset after the last digit maps to the end of the output, so the cursor can sit
        // past the final digit.
        originalToTransformed[raw.length] = out.length

        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                originalToTransformed[offset.coerceIn(0, raw.length)]

            override fun transformedToOriginal(offset: Int): Int {
                val t = offset.coerceIn(0, out.length)
                val prev = originalToTransformed.indices.firstOrNull { originalToTransformed[it] >= t } ?: -1
                // A position that lies beyond every table entry maps to raw.length.
                return if (prev < 0) raw.length else prev
            }
        }

        return TransformedText(AnnotatedString(out.toString()), offsetMapping)
    }

    /**
     * It holds no state, so every instance is equal, and hashing by class keeps equal instances
     * hashing alike.
     */
    override fun equals(other: Any?): Boolean = other is ThousandsVisualTransformation

    override fun hashCode(): Int = this::class.hashCode()
}
