package com.belrator.app.attachments

import com.belrator.app.trips.Trip

/** Un viaje con su inventario de comprobantes y, si lo hay, el motivo
 *  por el que no se puede liberar. */
internal data class ReceiptTripCard(
    val trip: Trip,
    val inventory: ReceiptInventory,
    val denial: ReceiptReleaseDenial?,
    /** Días restantes. */
    val daysRemaining: Int,
)
