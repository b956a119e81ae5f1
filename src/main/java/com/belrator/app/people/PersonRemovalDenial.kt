package com.belrator.app.people

/** Why the registry did not remove the person. */
enum class PersonRemovalDenial { NOT_AUTHORIZED, NOT_FOUND }
