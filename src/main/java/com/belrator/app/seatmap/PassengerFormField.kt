package com.belrator.app.seatmap

/** Campos del formulario del pasajero. */
enum class PassengerFormField {
    /**
     * Declaration order sets each entry's ordinal, so reordering changes ordinal() and comparison
     * results.
     */
    LAST_NAME,
    FIRST_NAME,

    /** El tipo de documento. */
    DOCUMENT_TYPE,

    /** El número del documento. */
    DOCUMENT_NUMBER,
    BOARDING_POINT,

    /** El precio de tarifa. */
    FARE_PRICE,

    /** El anticipo declarado (cuánto adelantó el pasajero). */
    ADVANCE,

    /** La cantidad de menores en lap. */
    LAP_MINORS,

    PHONE,
    DISCOUNT,

    /** El número de recibo. */
    RECEIPT,

    /** La nota sobre el precio. */
    PRICE_NOTE,
}
