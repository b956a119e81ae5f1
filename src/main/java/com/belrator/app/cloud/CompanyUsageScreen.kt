/*
 * Shows a full-screen dialog of how much of its plan the company has used. CompanyUsageScreen
 * picks one of three states: loading while numbers is null, a no-limits message when
 * limits.isEmpty, or one card per UsageBar from CompanyUsage.bars. An optional red notice sits
 * above whichever state is shown. UsageBarCard draws each bar's rows, colouring them by UsageLevel
 * and filling a track in proportion to the row's percent. Dismissing the dialog and pressing the
 * button both call onClose.
 */
package com.belrator.app.cloud

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

@Composable
fun CompanyUsageScreen(
    limits: UsageLimits,
    numbers: UsageNumbers?,
    stoppedNotice: String?,
    nowMillis: Long,
    onClose: () -> Unit,
) {
    val colors = Rutacash.colors
    // usePlatformDefaultWidth = false drops the platform's default dialog width, so the
    // fillMaxSize column below can cover the whole screen.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // verticalScroll comes before padding, so the 20.dp padding is part of the scrolled
        // content and scrolls with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "Uso de la empresa",
                color = colors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )

            Text(
                "Cuánto lleva usado la empresa de su plan. Si se llega al 100 % de lo de hoy o de lo del mes en lecturas o escrituras, o del almacenamiento, la app y la oficina quedan en «sólo mirar» hasta que vuelva a cero o Rutacash amplíe el plan.",
                color = colors.inkSoft,
                fontSize = 14.sp,
            )

            // Aviso de límite alcanzado
            if (stoppedNotice != null) {
                // The notice is drawn before the numbers check, so it appears in every state,
                // including while loading.
                Text(
                    stoppedNotice,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(colors.danger)
                        .padding(14.dp),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // The null check runs first, so even a plan with empty limits shows "Cargando…" until
            // numbers arrive.
            if (numbers == null) {
                Text("Cargando…", color = colors.inkSoft, fontSize = 15.sp)
            } else if (limits.isEmpty) {
                Text(
                    "Tu plan no tiene límites de uso por ahora.",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(colors.surface)
                        .padding(16.dp),
                    color = colors.ink,
                    fontSize = 15.sp,
                )
            } else {
                // nowMillis is passed unchanged into CompanyUsage.bars, and this screen reads no
                // clock of its own, so the caller decides which instant the bars are computed for.
                for (bar in CompanyUsage.bars(limits, numbers, nowMillis)) {
                    UsageBarCard(bar)
                }
                // Cuándo se mide lo "por hora" (coches, almacenamiento, usuarios).
                numbers.measuredAtMillis?.let { measured ->
                    Text(
                        "Almacenamiento, coches y usuarios se miden cada hora. " +
                            "Última medición: ${CompanyUsage.dayMonthTime(measured)}.",
                        color = colors.inkSoft,
                        fontSize = 13.sp,
                    )
                }
            }

            // The button calls the same onClose as a dismiss request, so both paths close the
            // dialog the same way.
            SecondaryActionButton("Cerrar", onClose)
        }
    }
}

/**
 * Renders one bar as a card with its title and detail, then a label, percentage, progress track
 * and optional note for each of its rows.
 */
@Composable
private fun UsageBarCard(bar: UsageBar) {
    val colors = Rutacash.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(bar.title, color = colors.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(bar.detail, color = colors.inkSoft, fontSize = 13.sp)

        for (row in bar.rows) {
            // Only FULL and NEAR get their own colours; any other level falls back to colors.paid.
            // This colour is used both for the percentage text and for the filled track.
            val barColor = when (row.level) {
                UsageLevel.FULL -> colors.danger
                UsageLevel.NEAR -> colors.warning
                else -> colors.paid
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null label becomes an empty string, but weight(1f) still takes the free width,
                // so the percentage stays pushed to the right edge.
                Text(
                    row.label ?: "",
                    modifier = Modifier.weight(1f),
                    color = colors.inkSoft,
                    fontSize = 14.sp,
                )
                // A percent of 42 reads "42 %" in the level colour. A null percent reads "∞ Sin
                // tope" in soft ink, and that row then gets no track and no note.
                Text(
                    row.percent?.let { "$it %" } ?: "∞ Sin tope",
                    color = if (row.percent == null) colors.inkSoft else barColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            row.percent?.let { pct ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(colors.surfaceSoft),
                ) {
                    // The fill fraction is clamped to 0..100 before dividing. For example, 42
                    // gives 0.42 of the width, 130 gives a full bar while the text above still
                    // says "130 %", and a negative value gives an empty bar.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(pct.coerceIn(0, 100) / 100f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(barColor),
                    )
                }
            }
            // takeIf hides the note whenever percent is null, so uncapped rows show only their
            // label and "∞ Sin tope".
            row.note?.takeIf { row.percent != null }?.let { note ->
                Text(note, color = colors.inkSoft, fontSize = 12.sp)
            }
        }
    }
}
