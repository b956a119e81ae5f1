package com.belrator.app.people

import com.belrator.app.dashboard.UserRole
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PersonName
import com.belrator.app.trips.TripAccessPolicy

/**
 * Registro transversal de personas.
 *
 * El documento es la clave: dos registros con el mismo documento son la misma
 * persona.
 *
 * Función pura: recibe el registro completo en cada llamada y devuelve un registro
 * nuevo. Sin estado.
 */
object PersonRegistry {

    /**
     * Clave de unicidad: tipo de documento + número normalizado. Null si el número
     * no tiene letras ni cifras.
     */
    fun identityOf(documentType: PassengerDocumentType, documentNumber: String): String? {
        val key = normalizeDocument(documentNumber)
        if (key.isEmpty()) return null
        // The type name is part of the key, so one number under two document types gives two
        // identities. Example: "12.345.678-k" normalizes to "12345678K".
        return "${documentType.name}|$key"
    }

    fun identityOf(passenger: Passenger): String? =
        identityOf(passenger.documentType, passenger.documentNumber)

    /** Número de documento sin separadores ni espacios, en mayúsculas. */
    fun normalizeDocument(documentNumber: String): String =
        documentNumber.filter { it.isLetterOrDigit() }.uppercase()

    /** Registro ya existente con ese documento, o null. */
    fun find(
        people: List<Person>,
        documentType: PassengerDocumentType,
        documentNumber: String,
    ): Person? {
        val id = identityOf(documentType, documentNumber) ?: return null
        // Both sides are normalized, so a stored number with different punctuation or case still
        // matches.
        return people.firstOrNull { identityOf(it.documentType, it.documentNumber) == id }
    }

    /**
     * Registro puntual por id. Es lo que resuelve un pasajero a ESTE registro y no
     * a otro con datos parecidos: el homónimo con otro documento tiene otro id.
     */
    fun byId(people: List<Person>, personId: String): Person? =
        people.firstOrNull { it.id == personId }

    /** Prefijo del id determinístico derivado del documento. */
    const val PERSON_PREFIX = "PER"

    fun idFor(documentType: PassengerDocumentType, documentNumber: String): String? {
        val identity = identityOf(documentType, documentNumber) ?: return null
        // Each '|' inside the identity becomes '-', so the id has exactly one '|', right after the
        // prefix: "TYPE|123" gives "PER|TYPE-123".
        return "$PERSON_PREFIX|" + identity.replace('|', '-')
    }

    /**
     * Removal and edit both use this check.
     */
    fun canRemove(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    /**
     * Quita a una persona del registro; no toca la nómina de ningún viaje.
     */
    fun remove(people: List<Person>, personId: String, role: UserRole): PersonRemoval {
        if (!canRemove(role)) return PersonRemoval.Denied(PersonRemovalDenial.NOT_AUTHORIZED)
        // Exact id match. When nothing matches, the list is returned in no form, only NOT_FOUND.
        val removed = byId(people, personId) ?: return PersonRemoval.Denied(PersonRemovalDenial.NOT_FOUND)
        return PersonRemoval.Applied(
            people = people.filter { it.id != personId },
            removed = removed,
        )
    }

    /**
     * Edita los datos del registro (mismo permiso que la remoción): documento,
     * apellidos/nombres y lugar de subida.
     *
     * Renombrar el documento cambia la clave del registro (su id se deriva del
     * documento): si el destino ya es de OTRA persona, rechaza — dos registros con
     * el mismo documento son la misma identidad por definición.
     *
     * Los pasajeros de los viajes NO se tocan.
     */
    fun edit(
        people: List<Person>,
        personId: String,
        role: UserRole,
        documentType: PassengerDocumentType,
        documentNumber: String,
        lastName: String,
        firstName: String,
        boardingPoint: String,
    ): PersonEdit {
        if (!canRemove(role)) return PersonEdit.Denied(PersonEditDenial.NOT_AUTHORIZED)
        val current = byId(people, personId) ?: return PersonEdit.Denied(PersonEditDenial.NOT_FOUND)
        // Only the last name is required; a blank first name is accepted. This is checked before
        // the document.
        if (lastName.isBlank()) return PersonEdit.Denied(PersonEditDenial.NAME_REQUIRED)
        val newId = idFor(documentType, documentNumber)
            ?: return PersonEdit.Denied(PersonEditDenial.DOCUMENT_REQUIRED)
        // Keeping the same document gives newId == personId, which is not a conflict.
        if (newId != personId && people.any { it.id == newId }) {
            return PersonEdit.Denied(PersonEditDenial.DOCUMENT_TAKEN)
        }
        // The stored number keeps its own punctuation and is only trimmed. The normalized form
        // lives only in the id.
        val updated = current.copy(
            id = newId,
            documentType = documentType,
            documentNumber = documentNumber.trim(),
            lastName = PersonName.normalize(lastName),
            firstName = PersonName.normalize(firstName),
            boardingPoint = boardingPoint.trim(),
        )
        // The record keeps its list position. previousId differs from updated.id whenever the document
        // changed.
        return PersonEdit.Applied(
            people = people.map { if (it.id == personId) updated else it },
            person = updated,
            previousId = personId,
        )
    }
}
