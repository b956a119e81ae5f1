package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState

import com.belrator.app.people.Person

/** Fills the name and phone fields from a known person, if names are to be filled.
 *  [KnownPersonFill] decides the new values; nothing changes where it returns null. */
@Suppress("LONG_PARAMETER_LIST")
fun fillKnownPerson(
    fillsNames: Boolean,
    knownPerson: Person,
    lastNameInput: MutableState<String>,
    firstNameInput: MutableState<String>,
    autoLastName: MutableState<String>,
    autoFirstName: MutableState<String>,
    phoneInput: MutableState<String>,
    autoPhone: MutableState<String>,
) {
    // The return comes before both steps, so the phone is left alone too when names are not
    // filled.
    if (!fillsNames) {
        return
    }

    KnownPersonFill.apply(
        lastNameInput.value,
        firstNameInput.value,
        autoLastName.value,
        autoFirstName.value,
        knownPerson,
    )
        ?.let { fill ->
            lastNameInput.value = fill.lastName
            firstNameInput.value = fill.firstName
            autoLastName.value = fill.autoLastName
            autoFirstName.value = fill.autoFirstName
        }
    // The phone is decided apart from the names, so it can change even where the name fill returns
    // null.
    KnownPersonFill.phone(phoneInput.value, autoPhone.value, knownPerson)
        ?.let { (phone, newAutoPhone) ->
            phoneInput.value = phone
            autoPhone.value = newAutoPhone
        }
}
