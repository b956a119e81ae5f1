package com.belrator.app.cloud

import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

/** Avisa, con días de anticipación, que la suscripción está por vencer o atrasada. */
object SubscriptionNotice {

    /** Días de anticipación con los que se empieza a avisar antes del vencimiento. */
    const val DAYS_BEFORE = 7L

    // Los días se cuentan en el huso fijo de Argentina.
    private val ARGENTINA: ZoneOffset = ZoneOffset.ofHours(-3)

    /** El aviso a mostrar, o null si no corresponde avisar. */
    fun of(subscription: String, dueMillis: Long?, nowMillis: Long): SubscriptionWarning? {
        val status = CompanySubscription.fromCode(subscription)
        // Sin fecha de vencimiento, o con la suscripción suspendida, no hay aviso.
        if (status == CompanySubscription.SUSPENDED || dueMillis == null) return null

        // Both instants become calendar dates at UTC-3 first. Times one hour apart across midnight
        // there count as 1 day.
        val today = Instant.ofEpochMilli(nowMillis).atOffset(ARGENTINA).toLocalDate()
        val dueDate = Instant.ofEpochMilli(dueMillis).atOffset(ARGENTINA).toLocalDate()
        // Días de calendario hasta el vencimiento (negativo si ya pasó).
        val daysLeft = ChronoUnit.DAYS.between(today, dueDate)
        val dueLabel = CompanyUsage.dayMonth(dueMillis)
        val isTrial = status == CompanySubscription.TRIAL

        // En período de gracia se avisa siempre, como urgente.
        if (status == CompanySubscription.GRACE) {
            // In grace every text is urgent. daysLeft < 0 means the grace itself is over.
            val text = when {
                daysLeft < 0 -> "Suscripción atrasada: terminó la gracia ($dueLabel)"
                daysLeft == 0L -> "Suscripción atrasada: hoy es el último día"
                daysLeft == 1L -> "Suscripción atrasada: pagá hasta mañana ($dueLabel)"
                else -> "Suscripción atrasada: pagá hasta el $dueLabel"
            }
            return SubscriptionWarning(text, urgent = true)
        }
        // Any other overdue status is urgent, however long ago it was due.
        if (daysLeft < 0) {
            val text = if (isTrial) "La prueba gratis terminó el $dueLabel"
            else "La suscripción venció el $dueLabel"
            return SubscriptionWarning(text, urgent = true)
        }
        // 8 or more days away gives no notice. Exactly 7 still shows "en 7 días".
        if (daysLeft > DAYS_BEFORE) return null

        val lead = if (isTrial) "La prueba gratis termina" else "La suscripción vence"
        return when {
            // Today and tomorrow are urgent; 2 to 7 days are not.
            daysLeft == 0L -> SubscriptionWarning("$lead hoy", urgent = true)
            daysLeft == 1L -> SubscriptionWarning("$lead mañana ($dueLabel)", urgent = true)
            else -> SubscriptionWarning("$lead en $daysLeft días ($dueLabel)", urgent = false)
        }
    }
}
