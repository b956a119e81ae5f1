package com.belrator.app.trips

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Pone la fecha de hoy y cambia el token: el efecto de la pantalla de viajes que espera la
 * medianoche está atado al token, así que vuelve a armarse con la espera nueva.
 */
internal fun refreshAndReschedule(currentDate: MutableState<LocalDate>, refreshToken: MutableIntState) {
    currentDate.value = LocalDate.now()
    refreshToken.intValue += 1
}
