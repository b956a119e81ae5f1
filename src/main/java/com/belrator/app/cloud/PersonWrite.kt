package com.belrator.app.cloud

import com.belrator.app.people.Person

/**
 * Un registro del padrón que cambió, con su estado anterior y el
 * nuevo.
 */
data class PersonWrite(
    val id: String,
    val before: Person?,
    val after: Person?,
)
