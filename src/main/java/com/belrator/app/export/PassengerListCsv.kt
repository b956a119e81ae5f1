/*
 * Builds semicolon-separated passenger-list text that begins with a BOM. It writes key/value lines
 * for the trip, then a header row and one row per passenger. When amounts are included, it ends
 * with a blank line and a totals row. Text fields are quoted through Csv.escape.
 */
package com.belrator.app.export

/**
 * CSV de la lista de pasajeros, con separador `;` y BOM.
 */
object PassengerListCsv {
    const val BOM = "\uFEFF"
    private const val SEPARATOR = ";"

    fun build(report: PassengerListReport, includeAmounts: Boolean = true): String {
        val sb = StringBuilder(BOM)

        // Un renglón `clave;valor` por cada dato del viaje.
        sb.append(escape("Viaje") + SEPARATOR + escape(report.tripLabel)).append('\n')
        sb.append(escape("Datos") + SEPARATOR + escape(report.subtitle)).append('\n')
        sb.append(escape("Tramo") + SEPARATOR + escape(report.legLabel)).append('\n')

        // The person count is appended without quotes, and the double newline leaves an empty line
        // before the header row.
        sb.append(escape("Personas a bordo") + SEPARATOR + report.peopleOnBoard).append("\n\n")

        val baseHeaders = listOf(
            "Asiento",
            "Tramo",
            "Apellido y nombre",
            "Documento",
            "Teléfono",
            "Sube en",
            "Baja en",
            "Recorrido",
            "Adulto/Menor",
            "Adulto responsable",
            "Menores a upa",
        )
        val moneyHeaders = listOf("Precio", "Acreditado", "Saldo")
        // Without amounts the table has 11 columns; with amounts it has 14.
        val headers = if (includeAmounts) baseHeaders + moneyHeaders else baseHeaders
        sb.append(headers.joinToString(SEPARATOR) { escape(it) }).append('\n')

        report.rows.forEach { row ->
            val baseValues = listOf(
                row.seat,
                row.leg,
                row.name,
                row.document,
                row.phone,
                row.boardingPoint,
                row.alightingPoint,
                row.journey,
                row.kind,
                row.responsibleAdult,
                row.lapMinors,
            )
            // The money values are built for every row, even when includeAmounts drops them.
            val moneyValues = listOf(row.farePrice.toString(), row.credited.toString(), row.balance.toString())
            val values = if (includeAmounts) baseValues + moneyValues else baseValues
            sb.append(values.joinToString(SEPARATOR) { escape(it) }).append('\n')
        }

        if (includeAmounts) {
            sb.append('\n')
            // The totals row is as wide as the header row. With 14 headers, index 0 holds the
            // label and indexes 11, 12 and 13 hold the fare, credited and balance totals under
            // Precio, Acreditado and Saldo, so the money headers must stay last.
            val totals = List(headers.size) { i ->
                when (i) {
                    0 -> "TOTALES"
                    headers.size - 3 -> report.fareTotal.toString()
                    headers.size - 2 -> report.creditedTotal.toString()
                    headers.size - 1 -> report.balanceTotal.toString()
                    else -> ""
                }
            }
            sb.append(totals.joinToString(SEPARATOR) { escape(it) }).append('\n')
        }

        return sb.toString()
    }

    /**
     * Delegates to Csv so both exports quote fields the same way.
     */
    private fun escape(value: String): String = Csv.escape(value)
}
