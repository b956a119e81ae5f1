package com.belrator.app.export

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.belrator.app.brand.DataNotice
import com.belrator.app.layout.Plurals
import java.io.ByteArrayOutputStream

/**
 * Lista de pasajeros en PDF A4 vertical: las celdas se ajustan al ancho de su columna (TextWrap)
 * y los saltos de página caen entre filas, sin separar una fila en dos.
 */
object PassengerListPdf {

    private const val PAGE_WIDTH = 595   // A4 a 72 dpi
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 32f
    private const val LINE_HEIGHT = 16f
    /**
     * Row content stops here; the page footer sits lower, at 810.
     */
    private const val BODY_BOTTOM = 762f

    private data class Column(val title: String, val width: Float)

    // 34 + 118 + 64 + 60 + 56 + 56 + 47 + 52 + 44 = 531 pt sobre los 531 útiles (595 − 2·32).
    private val COLUMNS = listOf(
        Column("As.", 34f),
        Column("Apellido y nombre", 118f),
        Column("Documento", 64f),
        Column("Teléfono", 60f),
        Column("Sube en", 56f),
        Column("Baja en", 56f),
        Column("Recorrido", 47f),
        Column("Precio", 52f),
        Column("Saldo", 44f),
    )

    fun build(report: PassengerListReport, includeAmounts: Boolean = true): ByteArray {
        // Sin montos: se quitan las dos últimas columnas y su ancho se suma a Apellido y nombre.
        val columns = if (includeAmounts) COLUMNS else {
            // Precio and Saldo free 52 + 44 = 96 pt, so the name column grows to 214 pt.
            val freed = COLUMNS.takeLast(2).sumOf { it.width.toDouble() }.toFloat()
            COLUMNS.dropLast(2).mapIndexed { i, c ->
                if (i == 1) c.copy(width = c.width + freed) else c
            }
        }
        val doc = PdfDocument()
        val body = Paint().apply { textSize = 8.5f }
        val title = Paint().apply { textSize = 16f; isFakeBoldText = true }
        val sub = Paint().apply { textSize = 10f }
        val head = Paint().apply { textSize = 8.5f; isFakeBoldText = true }
        val measure: (String) -> Float = { body.measureText(it) }

        // Las filas se miden UNA vez (cada celda en N renglones); el bucle de armado y el de pintado
        // recorren la misma medida, así la altura de la fila es una sola y los saltos coinciden.
        val blocks = report.rows.map { row ->
            val cells = listOf(
                row.seat, row.name, row.document, row.phone, row.boardingPoint,
                row.alightingPoint, row.journey, PassengerListReports.money(row.farePrice),
                PassengerListReports.money(row.balance),
            ).take(columns.size).mapIndexed { c, text ->
                TextWrap.lines(text, columns[c].width - 4f, measure)
            }
            // Annotations span the body width minus a 16 pt indent (595 − 64 − 16 = 515 pt), which
            // matches where they are painted.
            val lap = if (row.lapMinors.isBlank()) emptyList()
            else TextWrap.lines("A upa: ${row.lapMinors}", PAGE_WIDTH - 2 * MARGIN - 16f, measure)
            Block(cells, lap)
        }

        // headerBottom 130: título 50, subtítulo 70, tramo 86, encabezados 110, filete 114, cuerpo 130.
        val headerBottom = 130f
        /**
         * 762 − 130 = 632 pt of body per page, so for example 39 single-line rows fit (39 × 16 =
         * 624).
         */
        val usable = BODY_BOTTOM - headerBottom
        val pages = mutableListOf(mutableListOf<Block>())
        var used = 0f
        for (block in blocks) {
            val h = block.height
            // A new page starts only when the current one already holds a row. A row taller than
            // the usable height therefore still gets a page of its own. With no rows, the single
            // initial page remains, so headers and totals still print.
            if (pages.last().isNotEmpty() && used + h > usable) {
                pages.add(mutableListOf())
                used = 0f
            }
            pages.last().add(block)
            used += h
        }

        pages.forEachIndexed { index, rows ->
            val page = index + 1
            // PDF page numbers start at 1.
            val pg = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, page).create())
            val canvas: Canvas = pg.canvas
            canvas.drawText(report.tripLabel, MARGIN, 50f, title)
            canvas.drawText(report.subtitle, MARGIN, 70f, sub)
            // Tramo, butacas ocupadas y personas a bordo.
            canvas.drawText(
                "Tramo: ${report.legLabel} · ${Plurals.of(report.seatCount, "butaca", "butacas")} · ${Plurals.of(report.peopleOnBoard, "persona a bordo", "personas a bordo")}",
                MARGIN,
                86f,
                sub,
            )

            // Encabezados de columna + filete.
            var x = MARGIN
            columns.forEach { col -> canvas.drawText(col.title, x, 110f, head); x += col.width }
            canvas.drawLine(MARGIN, 114f, PAGE_WIDTH - MARGIN, 114f, body)

            var y = 130f
            rows.forEach { block ->
                // Las celdas envueltas se pintan renglón por renglón; la alineación vertical queda
                // arriba de cada celda. Una fila nunca parte un salto de página (el corte ya mandó).
                x = MARGIN
                block.cells.forEachIndexed { c, lines ->
                    lines.forEachIndexed { line, text ->
                        canvas.drawText(text, x, y + line * LINE_HEIGHT, body)
                    }
                    x += columns[c].width
                }
                // Advance by the tallest wrapped cell so the next row starts below every cell.
                y += block.cells.maxOf { it.size } * LINE_HEIGHT
                block.lapLines.forEach { lap ->
                    canvas.drawText(lap, MARGIN + 16f, y, body)
                    y += LINE_HEIGHT
                }
            }

            // Totales solo en la última página y solo si se incluyen montos.
            if (index == pages.lastIndex && includeAmounts) {
                y += 6f
                canvas.drawLine(MARGIN, y, PAGE_WIDTH - MARGIN, y, body)
                canvas.drawText(
                    "Total pasajes ${PassengerListReports.money(report.fareTotal)}" +
                        " · Acreditado ${PassengerListReports.money(report.creditedTotal)}" +
                        " · Saldo ${PassengerListReports.money(report.balanceTotal)}",
                    MARGIN,
                    y + LINE_HEIGHT,
                    head,
                )
            }
            // The footer is drawn on every page at a fixed 32 pt above the bottom edge.
            canvas.drawText(
                "Página $page de ${pages.size}${DataNotice.suffix()}",
                MARGIN,
                PAGE_HEIGHT - 32f,
                body,
            )
            doc.finishPage(pg)
        }

        /**
         * writeTo must run before close, and every page has already been finished.
         */
        return ByteArrayOutputStream().use { out ->
            doc.writeTo(out)
            doc.close()
            out.toByteArray()
        }
    }

    /** Una fila lista para pintar: cada celda ya envuelta en sus renglones, y las anotaciones (a upa). */
    private class Block(
        val cells: List<List<String>>,
        val lapLines: List<String>,
    ) {
        /**
         * Must equal what the paint loop advances: the tallest cell plus the annotation lines, at
         * 16 pt each. Cells always holds 7 or 9 entries, so maxOf cannot throw.
         */
        val height get() = cells.maxOf { it.size } * LINE_HEIGHT + lapLines.size * LINE_HEIGHT
    }
}
