/*
 * Builds the sale receipt for one passenger. lines() turns a trip and one seat account summary
 * into ordered label/value pairs. pdf() draws any such list on a single A5 page and returns the
 * PDF bytes. fileName() derives a name for the file from the trip id, seat number and leg. The
 * caller feeds the output of lines() into pdf() together with the company name, since neither
 * method calls the other.
 */
package com.belrator.app.export

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.belrator.app.layout.MomentFormat
import com.belrator.app.payments.PaymentLedger
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.payments.SeatLabels
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import java.io.ByteArrayOutputStream
import kotlin.text.Regex

/**
 * Comprobante de venta de UN pasajero: los renglones (etiqueta, valor) y el
 * PDF que se arma con ellos.
 */
object SaleReceipt {

    /** Renglones (etiqueta, valor) del comprobante, en orden de lectura. */
    fun lines(
        trip: Trip,
        summary: SeatAccountSummary,
        issuedAtMillis: Long,
    ): List<Pair<String, String>> {
        val passenger = summary.passenger
        // Paid and pending totals are summed separately from the records that
        // PaymentLedger.effective returns for the history: one sum over records flagged credits,
        // one over records flagged awaitsVerification.
        val records = PaymentLedger.effective(summary.history)
        val paid = records.filter { it.credits }.sumOf { it.amount }
        val verifying = records
            .filter { it.awaitsVerification }
            .sumOf { it.amount }
        return buildList {
            // trim() only strips outer whitespace, such as the trailing blank when trip.time is
            // empty.
            add("Viaje" to "${TripReports.tripLabel(trip)} · ${trip.date} ${trip.time}".trim())
            // Trimming both spaces and '·' drops the dangling separator when one side is blank.
            // For example, internal number "12" with an empty plate gives "12 · ", which becomes
            // "12".
            add("Interno" to "${trip.internalNumber} · ${trip.plate}".trim(' ', '·'))
            add("Pasajero" to summary.fullName.ifBlank { "Sin nombre" })
            add("Documento" to "${passenger.documentType.label} ${passenger.documentNumber}".trim())
            add("Butaca" to SeatLabels.seat(summary.seatKey))
            add("Recorrido" to passenger.journey.displayName)
            if (passenger.boardingPoint.isNotBlank()) add("Sube en" to passenger.boardingPoint)
            if (passenger.alightingPoint.isNotBlank()) add("Baja en" to passenger.alightingPoint)
            if (passenger.lapMinors.isNotEmpty()) {
                add("Menores sin asiento" to passenger.lapMinors.joinToString(" / ") { it.fullName })
            }
            // Any kind other than RESERVED is shown as sold.
            add("Estado" to if (summary.kind == TripRosterKind.RESERVED) "Reserva" else "Vendido")
            // Courtesy wins over a discount, so a courtesy passenger never gets list-price or
            // discount rows.
            if (passenger.isCourtesy) {
                add("Precio" to "Cortesía")
            } else if (passenger.discountAmount > 0) {
                // farePrice is already net of the discount, so the list price is rebuilt by adding
                // the discount back. For example, fare 9000 with discount 1000 shows list 10000,
                // discount 1000 and price 9000.
                add("Precio de lista" to PesoAmountFormat.format(passenger.farePrice + passenger.discountAmount))
                add("Descuento" to PesoAmountFormat.format(passenger.discountAmount))
                add("Precio" to PesoAmountFormat.format(passenger.farePrice))
            } else {
                add("Precio" to PesoAmountFormat.format(passenger.farePrice))
            }
            add("Pagado" to PesoAmountFormat.format(paid))
            if (verifying > 0) add("Transferencia a verificar" to PesoAmountFormat.format(verifying))
            // The amount owed is taken as is from the summary and is not derived from the paid
            // total above.
            add("Debe" to PesoAmountFormat.format(summary.creditableBalance))
            add("Emitido" to MomentFormat.format(issuedAtMillis))
        }
    }

    /**
     * Only the variable part is sanitized. Any character outside ASCII letters, digits, '.', '_'
     * and '-' becomes '-', so a space or an accented letter in the leg name turns into a hyphen.
     */
    fun fileName(trip: Trip, summary: SeatAccountSummary): String = "comprobante-" +
        "${trip.id}-butaca-${summary.seatKey.seatNumber}-${summary.seatKey.leg.displayName.lowercase()}"
            .replace(Regex("[^A-Za-z0-9._-]"), "-")

    /** PDF en hoja A5. */
    fun pdf(companyName: String, lines: List<Pair<String, String>>): ByteArray {
        val document = PdfDocument()
        // 420×595 points is A5 at 72 points per inch. Every line goes on this single page, number
        // 1.
        val page = document.startPage(PdfDocument.PageInfo.Builder(420, 595, 1).create())
        val canvas = page.canvas
        val title = Paint().apply { textSize = 18f; isFakeBoldText = true }
        val note = Paint().apply { textSize = 10f }
        val label = Paint().apply { textSize = 10f; isFakeBoldText = true }
        val value = Paint().apply { textSize = 10f }

        // y is the text baseline and moves down by a fixed step after each element.
        var y = 48f
        canvas.drawText(companyName, 30f, y, title)
        y += 18f
        canvas.drawText("Comprobante de venta", 30f, y, note)
        y += 10f
        canvas.drawLine(30f, y, 390f, y, value)
        y += 22f
        for ((labelText, valueText) in lines) {
            canvas.drawText(labelText, 30f, y, label)
            // Values start at x=160 and are cut to 230 points, so they end at 390, the right end
            // of the rules.
            canvas.drawText(fit(valueText, 230f, value), 160f, y, value)
            y += 18f
        }
        y += 8f
        canvas.drawLine(30f, y, 390f, y, value)
        y += 16f
        canvas.drawText("Conservá este comprobante. No es una factura.", 30f, y, note)
        document.finishPage(page)
        // writeTo must run before close(). The bytes are copied out of the stream after the
        // document is released.
        return ByteArrayOutputStream().use { out ->
            document.writeTo(out)
            document.close()
            out.toByteArray()
        }
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it drops one character at a time from the
     * end until text plus "…" fits, and returns just "…" if even one character is too wide.
     */
    private fun fit(text: String, maxWidth: Float, paint: Paint): String {
        if (paint.measureText(text) <= maxWidth) return text
        var shorter = text
        while (shorter.isNotEmpty() && paint.measureText("$shorter…") > maxWidth) {
            shorter = shorter.dropLast(1)
        }
        return "$shorter…"
    }
}
