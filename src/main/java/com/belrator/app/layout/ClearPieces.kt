/*
 * Shared Compose pieces styled from the Rutacash theme: two action buttons, a selectable tile, a
 * proportional segmented money bar, small figure, pill and seat badge labels, a section heading
 * and a card container. Each composable reads Rutacash.colors during composition. Each one starts
 * its own modifier chain from the caller's Modifier, so the caller's settings come before the
 * built-in sizing, clipping and drawing. MoneyBar, SmallFigure and StatusPill map a MoneyTone to a
 * color through moneyToneColor. None of them remember state, so the caller owns the enabled,
 * selected and click behaviour.
 */
package com.belrator.app.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/** Botón principal de acción. */
@Composable
fun PrimaryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val c = Rutacash.colors
    val shape = RoundedCornerShape(10.dp)
    // When disabled, a flat border-colored fill replaces the gradient. Both branches are Brush
    // values, so one background call handles either case.
    val bg =
        if (enabled) {
            Brush.horizontalGradient(listOf(c.accentStrong, c.accentStrongEnd))
        } else {
            SolidColor(c.border)
        }
    // clip comes before background and clickable so the fill and the press feedback stay inside
    // the rounded corners. padding comes after clickable, so the whole padded box responds to
    // taps. With enabled false, taps are ignored.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .clip(shape)
            .background(bg, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (enabled) c.onAccent else c.inkSoft,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/** Botón secundario con borde. */
@Composable
fun SecondaryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val c = Rutacash.colors
    val shape = RoundedCornerShape(10.dp)
    // Unlike the primary button, there is no fill, only a 1dp border at 55% alpha of the accent.
    // When disabled, the border and the text both switch to muted theme colors.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .clip(shape)
            .border(1.dp, if (enabled) c.accent.copy(alpha = 0.55f) else c.border, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (enabled) c.accent else c.inkSoft,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Tile tocable de una sola opción. [selectedColor] (o el acento si no se indica) colorea el borde,
 * el fondo y el texto cuando está elegida. [minHeight] es la altura mínima en dp.
 */
@Composable
fun BigChoiceTile(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = Color.Unspecified,
    minHeight: Int = 56,
    enabled: Boolean = true,
) {
    val c = Rutacash.colors
    // Color.Unspecified means no override, so the theme accent is used. Any explicit color, even
    // Transparent, is kept as given.
    val accent = if (selectedColor == Color.Unspecified) c.accent else selectedColor
    val shape = RoundedCornerShape(10.dp)
    // Role.RadioButton tells accessibility services this is one option in a group, while the
    // caller decides which option is selected. A selected tile gets a 16% accent tint and a 1.5dp
    // accent border. An unselected tile is transparent with a 1dp neutral border.
    Box(
        modifier = modifier
            .heightIn(min = minHeight.dp)
            .clip(shape)
            .background(if (selected) accent.copy(alpha = 0.16f) else Color.Transparent, shape)
            .border(if (selected) 1.5.dp else 1.dp, if (selected) accent else c.border, shape)
            .clickable(enabled = enabled, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) accent else c.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Barra segmentada: cada parte con monto positivo ocupa un ancho proporcional a su monto sobre
 * [total]; lo que sobra queda como riel vacío. Si [total] no es positivo solo se ve el riel.
 */
@Composable
fun MoneyBar(
    parts: List<MoneyBarPart>,
    total: Long,
    modifier: Modifier = Modifier,
    height: Int = 10,
) {
    val c = Rutacash.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(height.dp)
            .clip(RoundedCornerShape((height / 2).dp))
            .background(c.border.copy(alpha = 0.6f)),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A zero or negative total adds no children, so only the rail background shows.
        if (total > 0) {
            // filledFraction tracks how much of the bar is already used. Each part is capped at
            // the remaining share, so the total weight never passes 1.
            var filledFraction = 0f
            for (p in parts.filter { it.amount > 0L }) {
                // Example: with total 100 and parts of 70 and 50, the first part gets 0.7 and the
                // second is capped from 0.5 to 0.3. The bar ends up full, and the second part is
                // drawn short.
                val f = (p.amount.toFloat() / total.toFloat()).coerceIn(0f, 1f - filledFraction)
                // A part capped to zero is skipped, because Compose weight needs a value above
                // zero.
                if (f > 0f) {
                    Spacer(
                        modifier = Modifier
                            .weight(f)
                            .fillMaxHeight()
                            .background(moneyToneColor(p.tone)),
                    )
                    filledFraction += f
                }
            }
            // The trailing spacer takes the leftover weight so the filled parts keep their true
            // proportions instead of stretching across the Row. Example: parts summing to 40 of
            // 100 leave a 0.6 weight of empty rail.
            if (filledFraction < 1f) {
                Spacer(modifier = Modifier.weight(1f - filledFraction))
            }
        }
    }
}

/** Etiqueta tenue arriba y número tonal prominente debajo. */
@Composable
fun SmallFigure(
    label: String,
    value: String,
    tone: MoneyTone,
    modifier: Modifier = Modifier,
) {
    val c = Rutacash.colors
    // The label sits above the value, and both are limited to one line so the figure stays two
    // rows high.
    Column(modifier = modifier, horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        Text(text = label, color = c.inkSoft, fontSize = 12.sp, maxLines = 1)
        Text(
            text = value,
            color = moneyToneColor(tone),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
            maxLines = 1,
        )
    }
}

/** Píldora de estado compacta con color tonal. */
@Composable
fun StatusPill(
    text: String,
    tone: MoneyTone,
    modifier: Modifier = Modifier,
) {
    // The tone color is used for the text and, at 16% alpha, for the fill behind it.
    val fg = moneyToneColor(tone)
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(fg.copy(alpha = 0.16f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = fg,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

/**
 * Insignia con el número de asiento; [color] tiñe el fondo y el borde.
 */
@Composable
fun SeatBadge(
    number: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val c = Rutacash.colors
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .size(42.dp)
            .clip(shape)
            .background(color.copy(alpha = 0.18f), shape)
            .border(1.5.dp, color, shape),
        contentAlignment = Alignment.Center,
    ) {
        // Numbers longer than two characters drop to 13sp so they fit inside the fixed 42dp badge.
        Text(
            text = number,
            color = c.ink,
            fontSize = if (number.length > 2) 13.sp else 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
            maxLines = 1,
        )
    }
}

/** Título de sección en mayúsculas. */
@Composable
fun SectionLabel(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text.uppercase(),
        modifier = modifier.padding(top = 4.dp),
        color = Rutacash.colors.inkSoft,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.6.sp,
    )
}

/**
 * Tarjeta de esquinas redondeadas con borde.
 * Si [onClick] es null no es interactiva.
 */
@Composable
fun ClearCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val c = Rutacash.colors
    val shape = RutacashShapes.card
    val base = modifier
        .fillMaxWidth()
        .clip(shape)
        .background(c.surface)
        .border(1.dp, c.border, shape)
    // clickable is added only when onClick is given, and it comes after clip so press feedback
    // follows the card shape. Without onClick, the card takes no taps.
    val finalModifier = if (onClick != null) base.clickable(onClick = onClick) else base
    // The padding comes after clickable, so the tap area includes the 14dp inset. Children are
    // stacked with 8dp gaps between them.
    Column(modifier = finalModifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        content()
    }
}
