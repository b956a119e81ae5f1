package com.belrator.app.seatmap

import com.belrator.app.people.Person

/**
 * Decide si una persona ya conocida debe pre-llenar los nombres y el teléfono del formulario de
 * pasajeros, respetando lo que se tipeó a mano.
 *
 * Lógica pura sobre los strings para que sea testeable sin Compose.
 */
object KnownPersonFill {

    /**
     * Nombres a fijar en el formulario, o null si NO corresponde tocarlos.
     * @param lastName/firstName lo que hay tipeado ahora.
     * @param autoLastName/autoFirstName el último valor que la app llenó sola (tracking), o "" si no fue auto.
     */
    fun apply(
        lastName: String,
        firstName: String,
        autoLastName: String,
        autoFirstName: String,
        person: Person?,
    ): NameFill? {
        // Empty auto values mean nothing was auto-filled, so the names can never be locked then.
        val hasAuto = autoLastName.isNotEmpty() || autoFirstName.isNotEmpty()
        // ¿Los nombres están "bloqueados" (los llenó la app y no fueron editados a mano)?
        val locked = hasAuto && lastName == autoLastName && firstName == autoFirstName

        // El documento ya no corresponde a ninguna persona conocida
        if (person == null) {
            // Clearing also resets the auto tracking, so whatever is typed next counts as manual.
            if (locked) return NameFill("", "", "", "")   // hay nombres auto-llenados sin sustento → limpiar
            return null
        }

        // Ya son los nombres de esta persona
        if (lastName == person.lastName && firstName == person.firstName) return null

        // Permitir auto-fill solo si los nombres están lockeados o ambos vacíos
        if (!locked && (lastName.isNotBlank() || firstName.isNotBlank())) {
            // Text typed by hand in either field blocks the fill, even if the other field is
            // empty.
            return null
        }

        // Recording the filled names as auto lets a later call replace or clear them while they
        // stay unedited.
        return NameFill(
            lastName = person.lastName, firstName = person.firstName,
            autoLastName = person.lastName, autoFirstName = person.firstName,
        )
    }

    /**
     * Teléfono a fijar en el formulario, o null si NO corresponde tocarlo.
     *
     * Las mismas reglas que los nombres: si el campo está vacío o conserva lo que llenó la app, se
     * llena; si hay un valor tipeado a mano que difiere del guardado, se respeta. Sin teléfono
     * guardado, un auto-relleno anterior se limpia.
     */
    fun phone(phone: String, autoPhone: String, person: Person?): Pair<String, String>? {
        val saved = person?.phone.orEmpty()
        // A blank autoPhone means nothing was auto-filled, so the phone is never locked then.
        val locked = autoPhone.isNotEmpty() && phone == autoPhone
        if (saved.isBlank()) {
            // Sin teléfono guardado: no tocar nada del usuario, pero si quedó un valor
            // auto-llenado de una persona anterior, limpiarlo.
            return if (locked) "" to "" else null
        }
        if (phone == saved) return null            // ya coincide
        if (!locked && phone.isNotBlank()) return null  // respetar lo tipeado a mano
        // First is the field value, second the auto value; equal values keep the field locked
        // until edited.
        return saved to saved
    }

    /** ¿Los nombres actuales ya coinciden con los de la persona? */
    fun matches(lastName: String, firstName: String, person: Person?): Boolean =
        person != null && lastName == person.lastName && firstName == person.firstName
}
