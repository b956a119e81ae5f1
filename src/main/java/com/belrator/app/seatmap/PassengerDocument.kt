package com.belrator.app.seatmap

/**
 * Documento de viaje de un pasajero: su tipo y su número. Se guarda junto al nombre, porque el documento
 * identifica a una persona cuando el nombre solo no alcanza (dos "Juan Pérez").
 *
 * El documento que se escribe acá es el que después se compara con
 * [com.belrator.app.people.PersonRegistry] para reconocer a la misma persona en otras ventas.
 */
object PassengerDocument {

    /** Cantidad mínima de cifras de un DNI. */
    const val DNI_MIN_DIGITS = 6

    /** Cantidad máxima de cifras de un DNI. */
    const val DNI_MAX_DIGITS = 9

    /** Largo mínimo para cédula y pasaporte. */
    const val OTHER_MIN_LENGTH = 5

    /** Largo máximo para cédula y pasaporte. */
    const val OTHER_MAX_LENGTH = 15

    /** Tope del campo libre [PassengerDocumentType.OTRO]. Más holgado que el de cédula y pasaporte. */
    const val FREE_MAX_LENGTH = 20

    /** Si conviene mostrar teclado solo numérico: para DNI, o mientras todavía no hay tipo elegido. */
    fun usesNumericKeyboard(type: PassengerDocumentType?): Boolean =
        type == null || type == PassengerDocumentType.DNI

    /**
     * El tipo que le corresponde a lo tipeado: si tiene forma de DNI (solo cifras, puntos o espacios, con
     * entre [DNI_MIN_DIGITS] y [DNI_MAX_DIGITS] cifras), es un DNI; en cualquier otro caso, [PassengerDocumentType.OTRO].
     */
    fun typeFor(raw: String): PassengerDocumentType {
        // Only DNI or OTRO can come out of this; CEDULA and PASAPORTE are never inferred from the
        // text.
        val trimmed = raw.trim()
        val onlyNumeric = trimmed.isNotEmpty() && trimmed.all { it in '0'..'9' || it == '.' || it.isWhitespace() }
        // Digits are counted instead of length, so "12.345.678" counts 8 digits and is a DNI
        // despite its 10 characters.
        val digits = trimmed.count { it in '0'..'9' }
        return if (onlyNumeric && digits in DNI_MIN_DIGITS..DNI_MAX_DIGITS) {
            PassengerDocumentType.DNI
        } else {
            PassengerDocumentType.OTRO
        }
    }

    /**
     * Cómo queda guardado el número: sin espacios, guiones ni puntos y en mayúsculas, así coincide aunque
     * lo hayan tipeado distinto. El DNI en cambio solo se recorta.
     */
    fun clean(type: PassengerDocumentType, raw: String): String = when (type) {
        PassengerDocumentType.DNI -> raw.trim()
        PassengerDocumentType.CEDULA,
        PassengerDocumentType.PASAPORTE,
        PassengerDocumentType.OTRO -> raw.filterNot { it.isWhitespace() || it == '-' || it == '.' }
            .uppercase()
    }

    /**
     * Que el número tenga pinta de documento, sin intentar validarlo de verdad: solo se controlan los
     * caracteres admitidos y el largo según el tipo.
     */
    fun isValid(type: PassengerDocumentType, raw: String): Boolean = when (type) {
        PassengerDocumentType.DNI -> {
            val trimmed = raw.trim()
            // Blank input passes the character check, but its digit count is 0, so it is rejected.
            trimmed.all { it in '0'..'9' || it == '.' || it.isWhitespace() } &&
                trimmed.count { it in '0'..'9' } in DNI_MIN_DIGITS..DNI_MAX_DIGITS
        }
        PassengerDocumentType.CEDULA,
        PassengerDocumentType.PASAPORTE -> {
            val cleaned = clean(type, raw)
            // Same as 5..15 inclusive, measured after cleaning: "AB-123.45" becomes "AB12345",
            // length 7.
            cleaned.length in OTHER_MIN_LENGTH until (OTHER_MAX_LENGTH + 1) &&
                cleaned.all { it.isLetterOrDigit() }
        }
        PassengerDocumentType.OTRO -> {
            val cleaned = clean(type, raw)
            // Input made only of spaces, dashes or dots cleans to empty and is rejected by the
            // lower bound 1.
            cleaned.length in 1..FREE_MAX_LENGTH && cleaned.all { it.isLetterOrDigit() }
        }
    }

    /** Una línea corta que orienta según el tipo, para mostrar mientras se tipea. */
    fun hint(type: PassengerDocumentType?): String = when (type) {
        PassengerDocumentType.DNI -> "El DNI tiene entre $DNI_MIN_DIGITS y $DNI_MAX_DIGITS números."
        PassengerDocumentType.CEDULA -> "La cédula tiene entre $OTHER_MIN_LENGTH y $OTHER_MAX_LENGTH letras o números."
        PassengerDocumentType.PASAPORTE -> "El pasaporte tiene entre $OTHER_MIN_LENGTH y $OTHER_MAX_LENGTH letras o números."
        PassengerDocumentType.OTRO ->
            "Escribí el número del documento: letras y números, hasta $FREE_MAX_LENGTH."
        // With no type chosen, the empty string means no hint is shown.
        null -> ""
    }
}
