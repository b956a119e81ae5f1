package com.belrator.app.parcels

import com.belrator.app.seatmap.PaymentMethod

/**
 * Lo que cuesta el bulto y cuánto se cobra ahora. El flete sale de la
 * cantidad de bultos y de cómo se cobra (uno entero o por bulto); el cobro
 * ahora puede ser el total, nada (se cobra retirando) o una parte que se
 * escribe a mano. Los valores acá ya están resueltos.
 */
internal data class ParcelAmounts(
    val amount: Long,
    val unitPrice: Long,
    val paid: Long,
    val method: PaymentMethod,
)
