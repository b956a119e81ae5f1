// Stand-in for the device's PDF engine behind android.graphics.pdf.PdfDocument, which Robolectric
// lacks (its native document is never made, so startPage throws "document is closed!"). Each page's
// canvas keeps the texts drawn on it, and writeTo writes them as a plain PDF 1.4 file (Helvetica,
// one page per finished page, at the page's size). Lines and shapes are not kept.
package com.belrator.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class TextCanvas : Canvas() {
        val texts = mutableListOf<String>()

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += "BT /F1 ${paint.textSize} Tf $x ${pageHeight - y} Td (${escaped(text)}) Tj ET"
        }

        var pageHeight = 0
    }

    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, TextCanvas>>()

    @Implementation
    protected fun __constructor__() = Unit

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = TextCanvas().apply { pageHeight = pageInfo.pageHeight }
        pages += pageInfo to canvas
        return PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(canvas, pageInfo)
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    protected fun close() = Unit

    @Implementation
    protected fun writeTo(out: OutputStream) {
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content for each page.
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        )
        pages.forEachIndexed { i, (info, canvas) ->
            val content = canvas.texts.joinToString("\n")
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream"
        }
        val file = ByteArrayOutputStream()
        fun put(text: String) = file.write(text.toByteArray(Charsets.ISO_8859_1))
        put("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> file.size().also { put("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = file.size()
        put("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { put("%010d 00000 n \n".format(it)) }
        put("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        file.writeTo(out)
    }

    private companion object {
        /** A PDF literal string in WinAnsi: backslash and parentheses escaped, other characters as '?'. */
        fun escaped(text: String) = text.map { c ->
            when {
                c == '\\' || c == '(' || c == ')' -> "\\$c"
                c.code < 256 -> c.toString()
                else -> "?"
            }
        }.joinToString("")
    }
}
