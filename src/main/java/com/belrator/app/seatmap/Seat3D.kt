package com.belrator.app.seatmap

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

/**
 * Holds a two-stop gradient (top, bottom) for the backrest and for the cushion, plus the number
 * color. When the optional split pairs are non-null, the brushes drop the vertical gradient and
 * split the part into left and right halves.
 */
private data class SeatShade(
    val back: Pair<Color, Color>,
    val seat: Pair<Color, Color>,
    val number: Color,
    val splitBack: Pair<Color, Color>? = null,
    val splitSeat: Pair<Color, Color>? = null,
)

// Degradados del respaldo y del asiento (arriba → abajo) y color del número.
private fun shade(
    backTop: Long,
    backBottom: Long,
    seatTop: Long,
    seatBottom: Long,
    number: Long = 0xFFFFFFFFL,
) = SeatShade(Color(backTop) to Color(backBottom), Color(seatTop) to Color(seatBottom), Color(number))

/**
 * Most palettes come as a dark and light pair, chosen by shadeFor's dark flag. Entries that pass
 * only four colors keep the default number color from shade.
 */
private val DarkFree = shade(0xFF55545BL, 0xFF2C2B30L, 0xFF43424AL, 0xFF222125L, 0xFFE6E5EAL)
private val LightFree = shade(0xFFFFFFFFL, 0xFFD3D2D9L, 0xFFEDEDF0L, 0xFFBDBCC4L, 0xFF26252AL)
private val DarkGreen = shade(0xFF5BE39FL, 0xFF1F8A55L, 0xFF2FA56BL, 0xFF16603CL)
private val LightGreen = shade(0xFF4FD18FL, 0xFF1B8A52L, 0xFF25A063L, 0xFF136D40L)
private val DarkRed = shade(0xFFFF8A8EL, 0xFFC2343AL, 0xFFE0484DL, 0xFF8E2529L)
private val LightRed = shade(0xFFFF7A7EL, 0xFFC62F35L, 0xFFE0484DL, 0xFF9C2328L)
private val DarkViolet = shade(0xFFC9A0FFL, 0xFF7A43C2L, 0xFF9A5BE0L, 0xFF55298FL)
private val LightViolet = shade(0xFFB98BF5L, 0xFF7A3FC0L, 0xFF9152D6L, 0xFF5B2A99L)
private val DarkGold = shade(0xFFFFD983L, 0xFFC98E22L, 0xFFE3A93BL, 0xFF94661AL, 0xFF2A1B02L)
private val LightGold = shade(0xFFFFD983L, 0xFFD19A2AL, 0xFFE8AE3EL, 0xFFA3721EL, 0xFF2A1B02L)
/**
 * Brown and Orange have a single variant, so RESERVED_PENDING and SELECTED look the same in both
 * themes.
 */
private val Brown = shade(0xFFA1887FL, 0xFF5D4037L, 0xFF795548L, 0xFF4E342EL)
private val Orange = shade(0xFFFFB27AL, 0xFFE06A12L, 0xFFF27A21L, 0xFF9C4A0CL)

/**
 * Starts from the theme's red shade and adds split pairs. The backrest's left color is the same in
 * both themes and only its right color depends on dark. The cushion split ignores the theme.
 */
private fun splitShade(dark: Boolean) = (if (dark) DarkRed else LightRed).copy(
    splitBack = Color(0xFFE0484DL) to Color(if (dark) 0xFF9A5BE0L else 0xFF9152D6L),
    splitSeat = Color(0xFFA82E33L) to Color(0xFF6B37A8L)
)

/**
 * Several statuses share a palette: FREE looks like UNAVAILABLE, and OCCUPIED looks like PAID.
 * OWES_AND_PENDING builds a new split shade on every call instead of reusing a stored value.
 */
private fun shadeFor(status: SeatStatus, dark: Boolean): SeatShade = when (status) {
    SeatStatus.FREE, SeatStatus.UNAVAILABLE -> if (dark) DarkFree else LightFree
    SeatStatus.OCCUPIED, SeatStatus.PAID -> if (dark) DarkGreen else LightGreen
    SeatStatus.OWES -> if (dark) DarkRed else LightRed
    SeatStatus.PENDING_VERIFICATION -> if (dark) DarkViolet else LightViolet
    SeatStatus.OWES_AND_PENDING -> splitShade(dark)
    SeatStatus.RESERVED -> if (dark) DarkGold else LightGold
    SeatStatus.RESERVED_PENDING -> Brown
    SeatStatus.SELECTED -> Orange
}

/** Relleno del punto de la leyenda, con el mismo corte de caras que el asiento entero. */
@Composable
fun seatDotBrush(status: SeatStatus): Brush {
    // Reads isDark from the theme, which is why this function must run inside composition.
    val shade = shadeFor(status, Rutacash.colors.isDark)
    val split = shade.splitBack
    // Stops at 0 and 0.5 share the first color, and stops at 0.5 and 1 share the second, giving a
    // hard edge at the middle instead of a blend. Only the backrest colors feed the dot.
    return if (split != null) {
        Brush.horizontalGradient(
            0f to split.first, 0.5f to split.first,
            0.5f to split.second, 1f to split.second
        )
    } else {
        Brush.verticalGradient(listOf(shade.back.first, shade.back.second))
    }
}

/** El asiento se dibuja en un cuadro de 56×58 y se reescala entero al espacio disponible,
 *  sin deformar la proporción. */
private const val SEAT_DRAWING_WIDTH = 56f
private const val SEAT_DRAWING_HEIGHT = 58f

/**
 * Maps a point in the 56×58 drawing box to canvas pixels by multiplying by scale and then shifting
 * by dx and dy, which center the box.
 */
private data class SeatFrame(val scale: Float, val dx: Float, val dy: Float) {
    fun at(x: Float, y: Float): Offset = Offset(dx + x * scale, dy + y * scale)
    fun size(width: Float, height: Float): Size = Size(width * scale, height * scale)
    fun radius(r: Float): CornerRadius = CornerRadius(r * scale)
}

private fun DrawScope.seatFrame(): SeatFrame {
    // Taking the smaller ratio keeps the proportions. For example, a 112×200 canvas gives scale =
    // min(2, 3.45) = 2, so the box fills 112×116 with dx = 0 and dy = (200 − 116) / 2 = 42.
    val scale = minOf(size.width / SEAT_DRAWING_WIDTH, size.height / SEAT_DRAWING_HEIGHT)
    return SeatFrame(
        scale,
        (size.width - SEAT_DRAWING_WIDTH * scale) / 2f,
        (size.height - SEAT_DRAWING_HEIGHT * scale) / 2f
    )
}

/**
 * Gradient endpoints are passed through at(), so the colors run across the given shape's box in
 * canvas pixels rather than across the whole canvas.
 */
private fun SeatFrame.brush(
    tones: Pair<Color, Color>,
    split: Pair<Color, Color>?,
    x: Float,
    y: Float,
    w: Float,
    h: Float
): Brush = if (split != null) {
    // With a split, the tones are ignored and the shape is divided sharply at its own horizontal
    // midpoint.
    Brush.horizontalGradient(
        0f to split.first, 0.5f to split.first,
        0.5f to split.second, 1f to split.second,
        startX = at(x, 0f).x, endX = at(x + w, 0f).x
    )
} else {
    Brush.verticalGradient(
        listOf(tones.first, tones.second),
        startY = at(0f, y).y, endY = at(0f, y + h).y
    )
}

/**
 * Parts are painted back to front: shadow, armrests, backrest, highlight, cushion, then a crease
 * line. The cushion (from y 35) overlaps the bottom of the backrest (which ends at y 36) and the
 * inner edges of the armrests.
 */
private fun DrawScope.drawSeat(shade: SeatShade, dark: Boolean) {
    val frame = seatFrame()
    // One brush spans x 3–53 and y 26–51, so the armrests and the cushion share one continuous
    // gradient instead of each restarting it.
    val fill = frame.brush(shade.seat, shade.splitSeat, 3f, 26f, 50f, 25f)

    // Sombra bajo el asiento, más marcada en el tema oscuro.
    drawOval(
        color = Color.Black.copy(alpha = if (dark) 0.45f else 0.16f),
        topLeft = frame.at(6f, 50.5f), size = frame.size(44f, 7f)
    )

    // Apoyabrazos a ambos lados.
    drawRoundRect(fill, frame.at(3f, 26f), frame.size(8f, 22f), frame.radius(4f))
    drawRoundRect(fill, frame.at(45f, 26f), frame.size(8f, 22f), frame.radius(4f))

    drawRoundRect(
        frame.brush(shade.back, shade.splitBack, 10f, 2f, 36f, 34f),
        frame.at(10f, 2f), frame.size(36f, 34f), frame.radius(10f)
    )
    // A translucent white strip across the top of the backrest acts as a highlight, sitting under
    // the seat number.
    drawRoundRect(
        Color.White.copy(alpha = 0.22f),
        frame.at(14f, 5f), frame.size(28f, 7f), frame.radius(3.5f)
    )

    // Traces the cushion: a straight top edge at y 35 from x 9 to 47, sides that flare out to x 50
    // and x 6 at y 46, then quadratic curves that round the bottom corners down to y 51. Every
    // point goes through at(), so the outline scales with the frame.
    val seat = Path().apply {
        moveTo(frame.at(9f, 35f).x, frame.at(9f, 35f).y)
        lineTo(frame.at(47f, 35f).x, frame.at(47f, 35f).y)
        lineTo(
            frame.at(50f, 46f).x,
            frame.at(50f, 46f).y
        )
        quadraticTo(frame.at(51f, 51f).x, frame.at(51f, 51f).y, frame.at(46f, 51f).x, frame.at(46f, 51f).y)
        lineTo(frame.at(10f, 51f).x, frame.at(10f, 51f).y)
        quadraticTo(frame.at(5f, 51f).x, frame.at(5f, 51f).y, frame.at(6f, 46f).x, frame.at(6f, 46f).y)
        close()
    }
    drawPath(seat, fill)
    // The stroke width is multiplied by scale, so the line stays 1.5 drawing units thick at any
    // size.
    drawLine(
        Color.White.copy(alpha = 0.25f),
        frame.at(11f, 38f), frame.at(45f, 38f),
        1.5f * frame.scale, StrokeCap.Round
    )
}

/** Aro de acento alrededor del asiento: un halo translúcido ancho y un borde fino encima. */
private fun DrawScope.drawTouchGlow(accent: Color) {
    // The halo (x 4–52, y −1–54, 5 units wide) and the ring (x 6–50, y 1–52, 1.8 units) share the
    // center (28, 26.5), so the wide halo surrounds the thin ring evenly. The halo starts one unit
    // above the drawing box.
    val frame = seatFrame()
    val stroke = 1.8f * frame.scale
    drawRoundRect(
        accent.copy(alpha = 0.28f),
        frame.at(4f, -1f), frame.size(48f, 55f), frame.radius(14f),
        style = Stroke(5f * frame.scale)
    )
    drawRoundRect(
        accent,
        frame.at(6f, 1f), frame.size(44f, 51f), frame.radius(12f),
        style = Stroke(stroke)
    )
}

/**
 * Stacks its children in paint order inside one clickable Box. Merged semantics make assistive
 * tools announce the description instead of the number text.
 */
@Composable
fun Seat3D(
    look: SeatLook,
    number: String,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    pendingUpload: Boolean = false,
) {
    val colors = Rutacash.colors
    // A translucent look keeps the status shade but dims it, and the number switches to the
    // theme's ink instead of shade.number.
    val shade = shadeFor(look.status, colors.isDark)
    val accent = colors.accent

    Box(
        modifier
            .clickable(enabled, onClickLabel = "Elegir asiento", onClick = onClick)
            .semantics(mergeDescendants = true) {
                contentDescription = description
            },
        contentAlignment = Alignment.TopCenter
    ) {
        // The glow has its own canvas at full opacity, behind the seat canvas that TOUCHED_ALPHA
        // dims. This keeps the accent ring vivid while the seat fades.
        if (look.translucent) {
            Canvas(Modifier.fillMaxSize()) { drawTouchGlow(accent) }
        }
        Canvas(
            Modifier
                .fillMaxSize()
                .alpha(if (look.translucent) SeatStatusPalette.TOUCHED_ALPHA else 1f)
        ) {
            drawSeat(shade, colors.isDark)
        }
        // Número del asiento sobre el respaldo.
        Text(
            number,
            Modifier.padding(top = 9.dp),
            color = if (look.translucent) colors.ink else shade.number,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display
        )
        // Reloj de arena en la esquina mientras hay un cambio pendiente de subir.
        if (pendingUpload) {
            // Alignment.TopEnd overrides the Box's TopCenter, pushing this mark to the corner.
            Text(
                "\u23f3",
                Modifier.align(Alignment.TopEnd),
                fontSize = 10.sp
            )
        }
    }
}

/**
 * Espacio del plano que no es un asiento; se pinta con los colores del tema.
 */
@Composable
fun MapFeatureSlot(label: String, modifier: Modifier = Modifier) {
    // The theme colors are read during composition and captured by the Canvas lambda below.
    val colors = Rutacash.colors
    Box(
        modifier
            .padding(vertical = 4.dp)
            .semantics(mergeDescendants = true) {
                // The label is announced with a fixed suffix. mergeDescendants keeps the label
                // Text from being read as a separate item.
                contentDescription = "$label, no disponible"
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // 12.dp is converted inside the draw scope, where the density is known. The dash
            // intervals 6 and 5 are raw pixels, so dashes get relatively finer on denser screens.
            val corner = CornerRadius(12.dp.toPx())
            // No size is given, so both the faint fill and the dashed outline cover the whole
            // canvas.
            drawRoundRect(colors.ink.copy(alpha = 0.04f), cornerRadius = corner)
            drawRoundRect(
                colors.ink.copy(alpha = 0.18f),
                cornerRadius = corner,
                style = Stroke(
                    width = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 5f)),
                ),
            )
        }
        // maxLines = 2 caps long labels at two centered lines inside the slot.
        Text(label, color = colors.inkSoft, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 2)
    }
}
