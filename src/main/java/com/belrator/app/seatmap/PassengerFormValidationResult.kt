package com.belrator.app.seatmap

/** Resultado de validar un pasajero: o errores nombrados por campo, o el objeto listo. */
sealed interface PassengerFormValidationResult {
    /**
     * validate builds this only with at least one field, so it is never empty there.
     */
    data class Invalid(val invalidFields: Set<PassengerFormField>) : PassengerFormValidationResult
    data class Valid(val passenger: Passenger) : PassengerFormValidationResult
}
