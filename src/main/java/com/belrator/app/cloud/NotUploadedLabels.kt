package com.belrator.app.cloud

import com.belrator.app.seatmap.PesoAmountFormat

/**
 * Los rótulos con que la bandeja de no subidos nombra cada clase de movimiento.
 */
object NotUploadedLabels {
  /**
   * El nombre de cada clase según la colección en que se anotó.
   */
  fun of(collection: String): String = when (collection) {
    CloudMoney.EXPENSES -> "Gasto"
    CloudMoney.PARCELS -> "Bulto"
    CloudMoney.PAYMENTS -> "Cobro"
    OfflineSales.NOTEBOOK_COLLECTION -> "Venta o reserva sin señal"
    else -> "Movimiento"
  }

  /**
   * La línea identificatoria de un ítem de la bandeja: la clase sola para una
   * venta o reserva y clase más monto para los demás.
   */
  fun title(item: NotUploaded): String = when (item.collection) {
    OfflineSales.NOTEBOOK_COLLECTION -> of(item.collection)
    else -> "${of(item.collection)} de ${PesoAmountFormat.format(item.amount)}"
  }
}
