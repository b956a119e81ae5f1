package com.belrator.app.pc

/**
 * Un pedido del celular que se completa desde el PC: el DNI de un pasajero o un
 * comprobante. [kind] "DNI" marca un pedido de DNI.
 */
data class PhoneRequest(
    val companyId: String,
    val id: String,
    val kind: String,
    val tripId: String,
) {
    /**
     * The match is exact and case-sensitive, so any other value, such as "dni", gives false.
     */
    val isDni: Boolean get() = kind == "DNI"
}
