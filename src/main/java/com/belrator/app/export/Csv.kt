package com.belrator.app.export

/**
 * CSV de un [TableReport], con separador `;` y BOM.
 */
object Csv {
    const val BOM = "\uFEFF"
    const val SEPARATOR = ";"

    fun build(report: TableReport): String {
        // The BOM goes first so readers can detect UTF-8.
        val sb = StringBuilder(BOM)
        sb.append(line(listOf(report.title))).append('\n')
        if (report.subtitle.isNotBlank()) sb.append(line(listOf(report.subtitle))).append('\n')
        // A blank line separates the title block from the table.
        sb.append('\n')
        sb.append(line(report.headers)).append('\n')
        report.rows.forEach { sb.append(line(it)).append('\n') }
        // The footer is written only if it has rows, after its own blank line.
        if (report.footer.isNotEmpty()) {
            sb.append('\n')
            report.footer.forEach { sb.append(line(it)).append('\n') }
        }
        return sb.toString()
    }

    /**
     * An empty list yields an empty line.
     */
    fun line(values: List<String>): String = values.joinToString(SEPARATOR) { escape(it) }

    /** Campo CSV: siempre entre comillas, con las comillas internas duplicadas. */
    fun escape(value: String): String = "\"" + value.replace("\"", "\"\"") + "\""
}
