package com.belrator.app.seatmap

import com.belrator.app.payments.ReceiptRequirement

/**
 * Validación del formulario de pasajero, normalización y ensamblado del estado a [Passenger], en código puro.
 *
 * Es puro y determinístico, sin relojes ni estado de Android.
 */
object PassengerFormValidation {

    /**
     * La observación de precio previa no se hereda a un importe nuevo: sólo se conserva si el importe coincide.
     * Devuelve `(descuentoVisible, nota)` para prellenar el formulario.
     */
    fun carriedSpecialPrice(previous: Passenger?, farePrice: String): Pair<String, String> {
        previous ?: return "" to ""
        // A fare that does not parse clears both fields, the same as having no previous passenger.
        val currentFare = PassengerAmountParser.parse(farePrice) ?: return "" to ""
        if (currentFare != previous.farePrice) return "" to ""
        // A zero discount prefills as an empty field, not as "0".
        val discount = previous.discountAmount.takeIf { it > 0L }?.toString().orEmpty()
        return discount to previous.priceNote
    }

    /**
     * De los errores mostrados, devuelve los que siguen siendo inválidos con la entrada actual.
     */
    fun stillInvalid(
        shown: Set<PassengerFormField>,
        input: PassengerFormInput,
    ): Set<PassengerFormField> {
        // With no errors on screen there is nothing to recheck, so full validation is skipped.
        if (shown.isEmpty()) return shown
        val invalid = (validate(input) as? PassengerFormValidationResult.Invalid)?.invalidFields ?: emptySet()
        return shown.intersect(invalid)
    }

    /** Valida y, si todo está bien, ensambla el [Passenger] listo para persistir. */
    fun validate(input: PassengerFormInput): PassengerFormValidationResult {
        val lastName = PersonName.normalize(input.lastName)
        val firstName = PersonName.normalize(input.firstName)
        val documentType = input.documentType ?: PassengerDocument.typeFor(input.documentNumber)
        val documentNumber = PassengerDocument.clean(documentType, input.documentNumber)
        val boardingPoint = input.boardingPoint.trim()
        val farePrice = PassengerAmountParser.parse(input.farePrice)
        // Blank advance or discount counts as 0; text that does not parse becomes null and is
        // flagged below.
        val advance = if (input.advance.isBlank()) 0L else PassengerAmountParser.parse(input.advance)
        val discount = if (input.discount.isBlank()) 0L else PassengerAmountParser.parse(input.discount)
        val priceNote = input.priceNote.trim()
        val phone = PassengerPhone.clean(input.phone)
        val minors = input.lapMinors
            .map { it.copy(
                lastName = PersonName.normalize(it.lastName),
                firstName = PersonName.normalize(it.firstName),
                documentNumber = PassengerDocument.clean(it.documentType, it.documentNumber),
            ) }
            .filter { it.lastName.isNotBlank() || it.firstName.isNotBlank() || it.documentNumber.isNotBlank() }
        // La observación de precio previa se conserva sólo con el mismo importe, descuento y nota.
        val carriedSpecialPrice = input.previous?.let { previous ->
            farePrice == previous.farePrice &&
                discount == previous.discountAmount &&
                priceNote == previous.priceNote
        } ?: false
        // A zero fare or a positive discount needs a note. A null discount does not count here
        // because DISCOUNT is already flagged.
        val needsPriceNote = farePrice == 0L || (discount != null && discount > 0L)
        val invalidFields = buildSet {
            if (lastName.isEmpty()) add(PassengerFormField.LAST_NAME)
            if (firstName.isEmpty()) add(PassengerFormField.FIRST_NAME)
            // Validity is checked against the raw typed number, not the cleaned one.
            if (documentNumber.isEmpty() || !PassengerDocument.isValid(documentType, input.documentNumber)) {
                add(PassengerFormField.DOCUMENT_NUMBER)
            }
            // Precio cero sólo con autorización o con la observación de precio previa conservada.
            if (farePrice == null || (farePrice <= 0L && !input.canAuthorizePrice && !carriedSpecialPrice)) {
                add(PassengerFormField.FARE_PRICE)
            }
            // The advance may not exceed the fare. When the fare is null, only a parse failure is
            // flagged here.
            if (advance == null || (farePrice != null && advance > farePrice)) {
                add(PassengerFormField.ADVANCE)
            }
            // Mismo criterio que el precio: un descuento requiere autorización o la observación previa.
            if (discount == null || (discount > 0L && !input.canAuthorizePrice && !carriedSpecialPrice)) {
                add(PassengerFormField.DISCOUNT)
            }
            if (needsPriceNote && priceNote.isBlank()) add(PassengerFormField.PRICE_NOTE)
            // Rows with all three fields blank were dropped above, so only partly filled minors
            // can fail here.
            if (minors.any {
                    it.lastName.isBlank() || it.firstName.isBlank() ||
                        !PassengerDocument.isValid(it.documentType, it.documentNumber)
                }
            ) {
                add(PassengerFormField.LAP_MINORS)
            }
            // Un teléfono dado tiene que ser válido.
            if (input.phone.isNotBlank() && phone == null) add(PassengerFormField.PHONE)
            // Falta el comprobante exigido para el cobro.
            if (input.receiptRequired &&
                advance != null &&
                ReceiptRequirement.missing(
                    method = input.paymentMethod,
                    amount = advance,
                    receiptId = input.paymentReceiptId,
                )
            ) {
                add(PassengerFormField.RECEIPT)
            }
        }
        // A null fare, advance or discount always adds a field above, so the `!!` below cannot
        // fail once this passes.
        if (invalidFields.isNotEmpty()) return PassengerFormValidationResult.Invalid(invalidFields)

        return PassengerFormValidationResult.Valid(
            Passenger(
                lastName = lastName,
                firstName = firstName,
                documentType = documentType,
                documentNumber = documentNumber,
                boardingPoint = boardingPoint,
                journey = input.journey,
                kind = input.kind,
                responsibleAdult = if (input.kind == PassengerKind.MINOR) {
                    // Only a MINOR keeps a responsible adult; other kinds store "".
                    PersonName.normalize(input.responsibleAdult)
                } else {
                    ""
                },
                lapMinors = minors,
                farePrice = farePrice!!,
                advance = advance!!,
                paymentMethod = input.paymentMethod,
                paymentReference = if (input.paymentMethod == PaymentMethod.TRANSFERENCIA) {
                    input.paymentReference.trim()
                } else {
                    ""
                },
                phone = phone.orEmpty(),
                discountAmount = discount!!,
                priceNote = if (needsPriceNote) priceNote else "",
                // Quién autorizó el precio especial: el de la observación previa conservada o, si no, el autor actual.
                priceAuthorizedByAccountId = when {
                    // With no special price there is no note and no authorizer.
                    !needsPriceNote -> ""
                    // carriedSpecialPrice is true only when previous is non-null, so `!!` holds.
                    carriedSpecialPrice -> input.previous!!.priceAuthorizedByAccountId
                    else -> input.authorAccountId
                },
                alightingPoint = input.alightingPoint.trim(),
                paymentReceiptId = if (input.paymentMethod == PaymentMethod.TRANSFERENCIA) input.paymentReceiptId else "",
            ),
        )
    }
}
