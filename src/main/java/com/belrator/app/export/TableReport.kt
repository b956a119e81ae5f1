package com.belrator.app.export

/**
 * Una tabla lista para exportar, con las celdas ya convertidas a texto.
 */
data class TableReport(
    val title: String,
    val subtitle: String,
    val headers: List<String>,
    val rows: List<List<String>>,
    /** Filas de totales al pie. Vacía si no hay. */
    val footer: List<List<String>> = emptyList(),
    /** Peso relativo de cada columna; puede ir vacía. */
    val weights: List<Float> = emptyList(),
) {
    /**
     * Every row and total needs one cell per header, and weights are all or nothing, so widths can
     * be read by column index.
     */
    init {
        require(rows.all { it.size == headers.size }) { "Fila con otra cantidad de columnas que el encabezado" }
        require(footer.all { it.size == headers.size }) { "Total con otra cantidad de columnas que el encabezado" }
        require(weights.isEmpty() || weights.size == headers.size) { "Anchos que no corresponden a las columnas" }
    }

    /**
     * Con más de [MAX_COLUMNS] columnas la tabla va apaisada.
     */
    val landscape: Boolean get() = headers.size > MAX_COLUMNS
}

/**
 * Up to six columns stay portrait; the nine-column payments table always goes landscape.
 */
internal const val MAX_COLUMNS = 6
