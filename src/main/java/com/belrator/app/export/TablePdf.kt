/*
 * Renders a TableReport as a paginated A4 PDF, portrait or landscape, drawn on a Canvas. build()
 * first fixes the column widths from the weights and how many rows fit per page. It then draws
 * each page in turn with the same title, subtitle and header row, that page's slice of rows, the
 * footer on the last page only, and a page counter. drawRow places the cells left to right, and
 * fit shortens any cell that overflows its column.
 */
package com.belrator.app.export

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import kotlin.text.dropLast

/**
 * Arma un PDF tabular A4 (horizontal o vertical) dibujado en Canvas. Las
 * celdas se dibujan en columnas de ancho proporcional y se recortan si no
 * entran. Las páginas se cortan según el alto disponible.
 */
object TablePdf {

    // A4 en puntos tipográficos (72 dpi).
    private const val A4_SHORT = 595
    private const val A4_LONG = 842
    /**
     * Same margin on all four sides.
     */
    private const val MARGIN = 28f
    /**
     * Used only to size rowsPerPage; the header itself is drawn at fixed y offsets.
     */
    private const val HEADER_HEIGHT = 70f
    private const val LINE_HEIGHT = 14f

    fun build(report: TableReport): ByteArray {
        val width = if (report.landscape) A4_LONG else A4_SHORT
        val height = if (report.landscape) A4_SHORT else A4_LONG
        val document = PdfDocument()

        val body = Paint().apply { textSize = 8f }
        val titlePaint = Paint().apply { textSize = 15f; isFakeBoldText = true }
        val subtitlePaint = Paint().apply { textSize = 9.5f }
        val headerPaint = Paint().apply { textSize = 8f; isFakeBoldText = true }

        // For example, portrait usable width is 595 − 56 = 539 points.
        val usable = width - MARGIN * 2
        // Anchos de columna proporcionales a los pesos.
        val weights = report.weights.ifEmpty { List(report.headers.size) { 1f } }
        // Falls back to 1 when the weights sum to zero or less, so the division below always has a
        // positive divisor.
        val weightTotal = weights.sum().takeIf { it > 0f } ?: 1f
        val columnWidths = weights.map { it * usable / weightTotal }

        val bodyTop = MARGIN + HEADER_HEIGHT
        val footerLines = report.footer.size
        // Reserves the footer rows plus three lines on every page, not just the last. Portrait
        // with no footer: (842 − 28 − 98 − 42) / 14 = 48.1, so 48 rows. Landscape gives 30.
        val rowsPerPage = ((height - MARGIN - bodyTop - (footerLines + 3) * LINE_HEIGHT) / LINE_HEIGHT)
            .toInt().coerceAtLeast(1)
        // Ceiling division, so 100 rows at 48 per page gives 3 pages. An empty report still gets
        // one page for the placeholder text.
        val pageCount = if (report.rows.isEmpty()) 1
        else ((report.rows.size + rowsPerPage - 1) / rowsPerPage)

        for (page in 0 until pageCount) {
            val pageIndex = page + 1
            val pdfPage = document.startPage(
                PdfDocument.PageInfo.Builder(width, height, pageIndex).create(),
            )
            val canvas = pdfPage.canvas

            // Without a subtitle the header row sits at 70 and the first data row at 88. A
            // subtitle pushes both down by 14.
            var y = 44f
            canvas.drawText(fit(report.title, usable, titlePaint), MARGIN, y, titlePaint)
            y += 18f
            if (report.subtitle.isNotBlank()) {
                canvas.drawText(fit(report.subtitle, usable, subtitlePaint), MARGIN, y, subtitlePaint)
                y += 14f
            }
            y += 8f

            // Encabezado de columnas + regla.
            drawRow(canvas, report.headers, columnWidths, y, headerPaint)
            y += 4f
            canvas.drawLine(MARGIN, y, width - MARGIN, y, body)
            y += LINE_HEIGHT

            // Filas de esta página.
            val from = page * rowsPerPage
            // to is clamped so the last page takes only the rows that remain.
            val to = minOf(from + rowsPerPage, report.rows.size)
            for (i in from until to) {
                drawRow(canvas, report.rows[i], columnWidths, y, body)
                y += LINE_HEIGHT
            }
            if (report.rows.isEmpty()) {
                canvas.drawText("Sin movimientos.", MARGIN, y, body)
                y += LINE_HEIGHT
            }

            // Pie solo en la última página. Separado del cuerpo por
            // una regla como en el encabezado.
            if (page == pageCount - 1 && report.footer.isNotEmpty()) {
                y += 4f
                canvas.drawLine(MARGIN, y, width - MARGIN, y, body)
                y += LINE_HEIGHT
                for (row in report.footer) {
                    drawRow(canvas, row, columnWidths, y, headerPaint)
                    y += LINE_HEIGHT
                }
            }

            // Numeración de página.
            canvas.drawText(
                "Página $pageIndex de $pageCount",
                MARGIN,
                height - MARGIN,
                body,
            )
            document.finishPage(pdfPage)
        }

        return ByteArrayOutputStream().use { out ->
            document.writeTo(out)
            document.close()
            out.toByteArray()
        }
    }

    private fun drawRow(
        canvas: Canvas,
        cells: List<String>,
        widths: List<Float>,
        y: Float,
        paint: Paint,
    ) {
        // x advances by the full column width, while the text is cut 4 points short of it to leave
        // a gap.
        var x = MARGIN
        cells.forEachIndexed { index, cell ->
            val colWidth = widths[index]
            canvas.drawText(fit(cell, colWidth - 4f, paint), x, y, paint)
            x += colWidth
        }
    }

    /** Recorta con "…" si el texto no cabe en [maxWidth]. */
    private fun fit(text: String, maxWidth: Float, paint: Paint): String {
        if (paint.measureText(text) <= maxWidth) return text
        var shorter = text
        // Drops characters from the end until the text plus "…" fits. If nothing fits, only "…"
        // remains.
        while (shorter.isNotEmpty() && paint.measureText("$shorter…") > maxWidth) {
            shorter = shorter.dropLast(1)
        }
        return "$shorter…"
    }
}
