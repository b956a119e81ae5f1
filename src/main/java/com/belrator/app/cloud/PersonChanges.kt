/*
 * Pairs two roster versions by id and returns one write for each person added, removed or changed,
 * in sorted id order.
 */
package com.belrator.app.cloud

import com.belrator.app.people.Person

/** La diferencia concreta entre dos versiones del padrón. */
internal object PersonChanges {

    fun between(before: List<Person>, after: List<Person>): List<PersonWrite> {
        // On a duplicate id, associateBy keeps the last person.
        val old = before.associateBy { it.id }
        val new = after.associateBy { it.id }
        return (old.keys + new.keys).sorted()
            .map { PersonWrite(id = it, before = old[it], after = new[it]) }
            .filter { it.before != it.after }
    }
}
