package com.belrator.app.parcels

import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod

/**
 * Conversión de lo que el empleado escribe en los formularios de bulto a
 * números.
 */
internal object ParcelFormRules {

    /** El total según cómo se cobre y cuántos bultos sean. */
    fun total(quantity: Int, pricing: ParcelPricing, price: Long): Long =
        when (pricing) {
            // Per parcel multiplies: 3 parcels at 500 give 1500; WHOLE ignores the quantity.
            ParcelPricing.PER_PARCEL -> quantity * price
            ParcelPricing.WHOLE -> price
        }

    /**
     * Lo que el formulario de bulto cobra según lo que escribió el empleado:
     * cantidad, cobro, precio, lo que paga ahora y medio de pago. Falla con
     * el motivo que se le muestra si no lo pudo armar.
     */
    fun amounts(
        quantity: Int,
        pricing: ParcelPricing,
        price: Long,
        payment: ParcelPayment,
        partial: Long?,
        method: PaymentMethod,
    ): Result<ParcelAmounts> {
        // Checked first, so zero or negative quantities never reach the price check.
        if (quantity < 1) {
            return Result.failure(IllegalArgumentException("La cantidad de bultos tiene que ser uno o más."))
        }
        val total = total(quantity, pricing, price)
        // Zero or negative prices, and totals above this ceiling, get the same message.
        if (price <= 0 || total <= 0 || total > PassengerAmountParser.MAX_AMOUNT) {
            return Result.failure(IllegalArgumentException("Ingresá un precio mayor a cero."))
        }
        // PART without a typed amount fails; NOW charges the total, ON_DELIVERY nothing.
        val paid = when (payment) {
            ParcelPayment.NOW -> total
            ParcelPayment.ON_DELIVERY -> 0L
            ParcelPayment.PART -> partial
                ?: return Result.failure(IllegalArgumentException("Escribí cuánto paga ahora."))
        }
        if (paid < 0) {
            return Result.failure(IllegalArgumentException("Lo que paga ahora no puede ser negativo."))
        }
        // Paying exactly the total is allowed, so paid ends between 0 and total.
        if (paid > total) {
            return Result.failure(IllegalArgumentException("Lo que paga ahora no puede ser más que el total."))
        }
        // unitPrice is 0 under WHOLE pricing.
        return Result.success(
            ParcelAmounts(
                amount = total,
                unitPrice = if (pricing == ParcelPricing.PER_PARCEL) price else 0,
                paid = paid,
                // Sin pago ahora, el medio queda en efectivo.
                method = if (paid == 0L) PaymentMethod.EFECTIVO else method,
            ),
        )
    }

    /** La descripción tal como va al control: la que escribió o el valor por
     *  defecto si no escribió ninguna. */
    fun description(kind: ParcelKind, typed: String): String =
        typed.trim().ifBlank { kind.displayName }
}
