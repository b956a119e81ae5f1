/*
 * Compose building blocks for showing money figures and filter chips, with every color read from
 * the Rutacash theme. MoneyPanel lays out labelled amounts two per row, formats each with
 * PesoAmountFormat and colors it through moneyToneColor. CountChip is a separate tappable pill
 * whose fill, border, text weight and optional dot all switch on its selected flag.
 */
package com.belrator.app.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

/**
 * Maps each MoneyTone to a theme color. The when is the returned expression and has no else
 * branch, so adding a MoneyTone value fails to compile until a branch is added here.
 */
@Composable
fun moneyToneColor(tone: MoneyTone): Color {
    val c = Rutacash.colors
    return when (tone) {
        // PLAIN uses the normal ink color, while MUTED falls back to the softer inkSoft used for
        // labels.
        MoneyTone.PLAIN -> c.ink
        MoneyTone.PAID -> c.paid
        MoneyTone.OWES -> c.owes
        MoneyTone.VERIFY -> c.verify
        MoneyTone.WARNING -> c.warning
        MoneyTone.EXPENSE -> c.expense
        MoneyTone.MUTED -> c.inkSoft
    }
}

/**
 * Panel de lectura contable: 2 indicadores por fila, importe (fuente display, 20 sp) coloreado por
 * significado.
 */
@Composable
fun MoneyPanel(
    figures: List<MoneyFigureItem>,
    modifier: Modifier = Modifier,
    title: String? = null,
    footnote: String? = null,
) {
    val c = Rutacash.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(c.surface)
            .border(1.dp, c.border, RoundedCornerShape(10.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Title and footnote are optional and take no space when null.
        if (title != null) {
            Text(text = title, color = c.inkSoft, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // Splits figures into pairs, for example 5 figures give rows of 2, 2 and 1. An empty list
        // draws no rows, only the optional title and footnote.
        figures.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.Start) {
                row.forEach { figure ->
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = figure.label, color = c.inkSoft, fontSize = 12.sp)
                        Text(
                            text = PesoAmountFormat.format(figure.amount),
                            color = moneyToneColor(figure.tone),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = RutacashFonts.display,
                        )
                    }
                }
                // A trailing lone figure would otherwise stretch across the whole row. The spacer
                // keeps it at half width, aligned with the left column above.
                if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
            }
        }
        if (footnote != null) {
            Text(text = footnote, color = c.inkSoft, fontSize = 12.sp)
        }
    }
}

/**
 * Píldora-filtro (chip). Texto en negrita si está seleccionada, medio si no, con un punto de
 * color opcional antes del texto solo cuando no está seleccionada.
 */
@Composable
fun CountChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    dotColor: Color? = null,
) {
    val c = Rutacash.colors
    // Clip comes before background so the fill is rounded. Clickable comes before padding so the
    // whole padded pill is tappable, and Role.Tab tells accessibility services it acts as a tab.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) c.accentStrong else c.surface)
            .border(
                width = 1.dp,
                color = if (selected) c.accentStrong else c.border,
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot shows only on unselected chips, so selecting a chip hides its dot.
        if (dotColor != null && !selected) {
            Spacer(modifier = Modifier.size(8.dp).background(dotColor, CircleShape))
        }
        Text(
            text = text,
            color = if (selected) c.onAccent else c.ink,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
