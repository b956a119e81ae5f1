package com.belrator.app.cloud

import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min

/**
 * Uso de la nube de una empresa: lectura de topes y consumo, textos y las filas
 * que se muestran.
 */
object CompanyUsage {

    /** Desde este porcentaje el uso se marca como cercano al tope. */
    const val NEAR_PERCENT = 80

    // Argentina no cambia la hora: -03:00 fija todo el año.
    private val ARGENTINA = ZoneOffset.ofHours(-3)

    private val SPANISH: Locale = Locale.forLanguageTag("es-AR")

    // ─── Lectura del doc ───

    /** Los topes. Lo que falta queda en null: sin tope. */
    fun limitsOf(data: Map<String, Any?>): UsageLimits = UsageLimits(
        coaches = (data["coches"] as? Number)?.toLong(),
        accounts = (data["cuentas"] as? Number)?.toLong(),
        mb = (data["mb"] as? Number)?.toDouble(),
        reads = (data["lecturas"] as? Number)?.toLong(),
        writes = (data["escrituras"] as? Number)?.toLong(),
        readsDay = (data["lecturasDia"] as? Number)?.toLong(),
        writesDay = (data["escriturasDia"] as? Number)?.toLong(),
    )

    /** El `uso` del período en curso. */
    fun numbersOf(data: Map<String, Any?>): UsageNumbers = UsageNumbers(
        fromMillis = (data["desde"] as? Number)?.toLong(),
        untilMillis = (data["hasta"] as? Number)?.toLong(),
        reads = CloudFields.long(data, "lecturas"),
        writes = CloudFields.long(data, "escrituras"),
        readsDay = CloudFields.long(data, "lecturasDia"),
        writesDay = CloudFields.long(data, "escriturasDia"),
        dayUntilMillis = (data["diaHasta"] as? Number)?.toLong(),
        mb = (data["mb"] as? Number)?.toDouble() ?: 0.0,
        coaches = CloudFields.long(data, "coches"),
        accounts = CloudFields.long(data, "cuentas"),
        stopped = CloudFields.boolean(data, "frenada"),
        stopReason = data["motivoFreno"] as? String,
        stoppedUntilMillis = (data["frenadaHasta"] as? Number)?.toLong(),
        measuredAtMillis = (data["medidoEn"] as? Number)?.toLong(),
    )

    // ─── Cuentas ───

    /** Porcentaje entero, redondeado hacia abajo. Null cuando no hay tope. */
    fun percent(used: Double, limit: Double?): Int? =
        if (limit == null || limit <= 0) null else floor(used * 100.0 / limit).toInt()

    /**
     * `percent` floors and treats a limit of 0 or less as no limit. 99.9 % is NEAR, and FULL
     * starts only at 100.
     */
    fun level(percent: Int?): UsageLevel = when {
        percent == null -> UsageLevel.NO_LIMIT
        percent >= 100 -> UsageLevel.FULL
        percent >= NEAR_PERCENT -> UsageLevel.NEAR
        else -> UsageLevel.OK
    }

    /**
     * Mes de plan `[inicio, fin)` que CONTIENE [nowMillis]: empieza el día de pago.
     *
     * No es un mes calendario. Si el día todavía no se alcanzó en el mes en curso,
     * el período arranca el mes anterior.
     */
    fun period(paymentDueMillis: Long?, nowMillis: Long): Pair<Long, Long> {
        // A null or 0 due date means day 1, which gives calendar months. Only the day of month,
        // taken at -03:00, is used.
        val due = paymentDueMillis
            ?.takeIf { it != 0L }
            ?.let { Instant.ofEpochMilli(it).atOffset(ARGENTINA).dayOfMonth }
            ?: 1
        var month = YearMonth.from(Instant.ofEpochMilli(nowMillis).atOffset(ARGENTINA))
        var start = startOf(month, due)
        // The payment day has not come yet this month, so the period began last month. With day 15
        // and now on 10 March, it runs 15 Feb to 15 Mar.
        if (start > nowMillis) {
            month = month.minusMonths(1)
            start = startOf(month, due)
        }
        // The end is the next period's start and is exclusive.
        return start to startOf(month.plusMonths(1), due)
    }

    /**
     * The day is capped at the month's length. With payment day 31 and now on 5 March (non-leap
     * year), the start is 28 Feb and the end is 31 Mar.
     */
    private fun startOf(month: YearMonth, day: Int): Long =
        month.atDay(min(day, month.lengthOfMonth())).atStartOfDay()
            .toInstant(ARGENTINA).toEpochMilli()

    /**
     * Dates show at -03:00 whatever the device's zone.
     */
    fun dayMonth(millis: Long): String {
        val time = Instant.ofEpochMilli(millis).atOffset(ARGENTINA)
        return String.format(SPANISH, "%02d/%02d", time.dayOfMonth, time.monthValue)
    }

    fun dayMonthTime(millis: Long): String {
        val time = Instant.ofEpochMilli(millis).atOffset(ARGENTINA)
        return String.format(SPANISH, "%02d/%02d a las %02d:%02d",
            time.dayOfMonth, time.monthValue, time.hour, time.minute)
    }

    /** "12.000". */
    fun whole(value: Long): String =
        String.format(SPANISH, "%,d", value).replace(',', '.')

    /** Redondea a dos decimales y quita los ceros finales. */
    fun megabytes(value: Double): String {
        // 12.345 becomes "12,35", 2.5 becomes "2,5" and 3.0 becomes "3".
        val rounded = Math.round(value * 100.0) / 100.0
        // Whole values return here, so the trim below never strips zeros from integers like 10.
        if (rounded == floor(rounded)) return whole(rounded.toLong())
        return String.format(SPANISH, "%.2f", rounded)
            .replace('.', ',')
            .trimEnd('0')
            .trimEnd(',')
    }

    // ─── Lo que se ve ───

    /** Cuando ya pasó el fin del día medido, los contadores del día vuelven a cero. */
    fun current(usage: UsageNumbers, nowMillis: Long): UsageNumbers {
        // A null end keeps the counters. Only the day counters reset here, and the monthly ones
        // stay as read.
        val settled = usage.dayUntilMillis?.let { it <= nowMillis } ?: false
        return if (!settled) usage else usage.copy(readsDay = 0, writesDay = 0)
    }

    // ─── El Centro ───

    /** Las cinco familias de topes, cada una con sus filas. */
    fun bars(limits: UsageLimits, usage: UsageNumbers, nowMillis: Long): List<UsageBar> {
        val now = current(usage, nowMillis)
        val monthUntil =
            now.untilMillis?.let { "Vuelve a cero el ${dayMonth(it)}" }

        // A missing limit gives NO_LIMIT, which never appears in `warning`.
        fun row(label: String?, used: Double, limit: Double?, note: String? = null): UsageRow {
            val pct = percent(used, limit)
            return UsageRow(label, pct, level(pct), note)
        }

        return listOf(
            UsageBar("Lecturas",
                "Cada vez que la app o la oficina traen datos de la nube.", listOf(
                row("Hoy", now.readsDay.toDouble(), limits.readsDay?.toDouble(),
                    "Vuelve a cero a las 00:00"),
                row("Este mes", now.reads.toDouble(), limits.reads?.toDouble(), monthUntil),
            )),
            UsageBar("Escrituras",
                "Cada vez que la app o la oficina guardan algo en la nube.", listOf(
                row("Hoy", now.writesDay.toDouble(), limits.writesDay?.toDouble(),
                    "Vuelve a cero a las 00:00"),
                row("Este mes", now.writes.toDouble(), limits.writes?.toDouble(), monthUntil),
            )),
            // Sin período: una sola fila sin etiqueta, contra el tope.
            UsageBar("Almacenamiento",
                "Los comprobantes guardados en la nube, en total.",
                listOf(row(null, now.mb, limits.mb))),
            UsageBar("Coches", "Los que no están retirados.",
                listOf(row(null, now.coaches.toDouble(), limits.coaches?.toDouble()))),
            UsageBar("Usuarios", "Las cuentas que no están dadas de baja.",
                listOf(row(null, now.accounts.toDouble(), limits.accounts?.toDouble()))),
        )
    }

    // ─── La frenada ───

    /** El aviso en pantalla cuando la empresa quedó frenada por un tope. */
    fun stoppedNotice(reason: String?, untilMillis: Long?): String {
        // Each scope ends with a space so the text reads "límite de lecturas de hoy de tu plan".
        // An unknown reason gives "límite de tu plan".
        val scope = when (reason) {
            "lecturasDia" -> "de lecturas de hoy "
            "escriturasDia" -> "de escrituras de hoy "
            "lecturas" -> "de lecturas del mes "
            "escrituras" -> "de escrituras del mes "
            else -> ""
        }
        // The order matters. "mb" and the daily reasons ignore `untilMillis`, and any other reason
        // shows the date only when it is present.
        return when {
            reason == "mb" ->
                "Llegaste al límite de almacenamiento de tu plan. Por ahora sólo podés mirar. Hablá con Nubeverde."
            reason == "lecturasDia" || reason == "escriturasDia" ->
                "Llegaste al límite ${scope}de tu plan. Hasta mañana a las 00:00 sólo podés mirar. Hablá con Nubeverde."
            untilMillis != null ->
                "Llegaste al límite ${scope}de tu plan. Hasta el ${dayMonth(untilMillis)} sólo podés mirar. Hablá con Nubeverde."
            else ->
                "Llegaste al límite ${scope}de tu plan. Por ahora sólo podés mirar. Hablá con Nubeverde."
        }
    }

    /**
     * El aviso de arriba: la fila cercana o llena con el porcentaje más alto.
     * Null si ninguna está cerca del tope.
     */
    fun warning(limits: UsageLimits, usage: UsageNumbers, nowMillis: Long): UsageWarning? {
        val now = current(usage, nowMillis)
        // `bars` applies `current` again. Zeroing the day counters a second time gives the same
        // numbers.
        val tops = bars(limits, now, nowMillis)
            .flatMap { bar -> bar.rows.map { bar to it } }
            .filter { (_, it) -> it.level == UsageLevel.NEAR || it.level == UsageLevel.FULL }
            .maxByOrNull { (_, it) -> it.percent ?: 0 }
            ?: return null
        val worst = tops.second
        val full = worst.level == UsageLevel.FULL
        // This matches the bar titles built in `bars` literally. A renamed title falls into the
        // last branch.
        val what = when (tops.first.title) {
            "Lecturas" -> "las lecturas"
            "Escrituras" -> "las escrituras"
            "Almacenamiento" -> "el almacenamiento"
            "Coches" -> "los coches"
            else -> "los usuarios"
        } + when (worst.label) {
            "Hoy" -> " de hoy de su plan"
            "Este mes" -> " del mes de su plan"
            else -> " de su plan"
        }
        // This text is used only while the row is below full.
        val cuando = when (worst.label) {
            "Hoy" -> " Vuelve a cero a las 00:00."
            "Este mes" -> now.untilMillis?.let { " Vuelve a cero el ${dayMonth(it)}." } ?: ""
            else -> ""
        }
        val text = when {
            // Coches y usuarios llenos: no se pueden agregar más.
            full && (tops.first.title == "Coches" || tops.first.title == "Usuarios") ->
                "Llegaste al tope de los ${tops.first.title.lowercase()} de tu plan: no se pueden agregar más. Hablá con Nubeverde."
            full -> "La empresa llegó al 100 % de $what."
            else -> "La empresa ya usó el ${worst.percent} % de $what.$cuando"
        }
        return UsageWarning(text, full)
    }
}
