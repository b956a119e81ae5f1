/*
 * Turns each denial returned by the parcel ledger operations into a Spanish sentence for the user,
 * using one when expression with no else branch. Adding a ParcelDenial constant therefore fails
 * compilation until it gets a message here.
 */
package com.belrator.app.parcels

/**
 * Mensajes en castellano para mostrar cuando una operación de bultos es
 * rechazada.
 */
object ParcelMessages {

    fun text(denial: ParcelDenial): String = when (denial) {
        // Also returned by review when the role cannot accredit or reject transfers.
        ParcelDenial.NOT_AUTHORIZED ->
            "Tu cuenta no puede registrar ni anular bultos en este viaje."
        ParcelDenial.NOT_OWN_PARCEL ->
            "Este bulto lo registró otra cuenta. Podés anular los tuyos; éste lo tiene que anular el Gerente o un Administrador."
        // Also returned for a negative advance, a negative unit price, or an amount that differs
        // from quantity times unit price.
        ParcelDenial.INVALID_AMOUNT ->
            "Ingresá un importe mayor a cero."
        ParcelDenial.DESCRIPTION_REQUIRED ->
            "Escribí qué es el bulto: sin eso no hay cómo reconocerlo."
        ParcelDenial.ADVANCE_OVER_AMOUNT ->
            "El adelanto no puede ser mayor que lo que cuesta llevar el bulto."
        ParcelDenial.RECEIVER_REQUIRED ->
            "Una encomienda necesita a nombre de quién va: si no, no hay a quién entregársela."
        ParcelDenial.TRIP_CLOSED ->
            "El viaje ya está rendido o aprobado: sus bultos quedaron cerrados."
        ParcelDenial.NOT_FOUND ->
            "Ese bulto ya no está en el libro."
        ParcelDenial.ALREADY_VOIDED ->
            "Ese bulto ya estaba anulado."
        ParcelDenial.REASON_REQUIRED ->
            "Para anular hay que escribir el motivo."
        ParcelDenial.NOT_PENDING ->
            "Ese cobro ya estaba resuelto."
        ParcelDenial.NOT_A_TRANSFER ->
            "Ese bulto no se cobró por transferencia."
        // Returned only when confirming a transfer the actor registered, unless the role is OWNER.
        ParcelDenial.OWN_TRANSFER ->
            "No podés acreditar una transferencia que cobraste vos: la tiene que acreditar el Gerente. Rechazarla sí podés."
        ParcelDenial.INVALID_QUANTITY ->
            "La cantidad de bultos tiene que ser uno o más."
        // Collecting on a rejected parcel also gets this denial.
        ParcelDenial.OVER_BALANCE ->
            "No se puede cobrar más de lo que falta del bulto."
        ParcelDenial.NOT_A_PARCEL ->
            "Eso es un cobro contra entrega: cobrá el bulto."
        // Returned while any collection that is not voided or rejected still points at the parcel.
        ParcelDenial.HAS_COLLECTIONS ->
            "El bulto tiene cobros contra entrega: anulá primero esos cobros."
    }
}
