package com.belrator.app.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Botones de elección con una regla fija:
 *  · la opción elegida → rellena;
 *  · las demás         → contorneadas.
 */
/** Los botones de una elección, acomodados solos en cuantas filas entren (con 8 dp de respiro). */
@Composable
fun ChoiceRow(content: @Composable () -> Unit) {
    // FlowRow moves buttons that don't fit onto a new row, which is what lets the labels stay on
    // one line.
    androidx.compose.foundation.layout.FlowRow(
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
    ) { content() }
}

// Padding fijo para todos los botones de elección; el label va en un solo renglón, sin partirse.
private val ChoiceButtonPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp)

@Composable
fun ChoiceButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = Color.Unspecified,
) {
    // A change in selected swaps Button for OutlinedButton; one button is not restyled in place.
    if (selected) {
        // Color.Unspecified means no override, so the theme's default filled colors apply.
        Button(
            onClick = onClick,
            modifier = modifier,
            shape = RutacashShapes.button,
            colors = if (selectedColor == Color.Unspecified) ButtonDefaults.buttonColors()
            else ButtonDefaults.buttonColors(containerColor = selectedColor),
            contentPadding = ChoiceButtonPadding,
        ) { Text(text, softWrap = false, maxLines = 1) }
    } else {
        // Unselected buttons ignore selectedColor and keep the outlined defaults.
        OutlinedButton(
            onClick = onClick,
            modifier = modifier,
            shape = RutacashShapes.button,
            contentPadding = ChoiceButtonPadding,
        ) { Text(text, softWrap = false, maxLines = 1) }
    }
}
