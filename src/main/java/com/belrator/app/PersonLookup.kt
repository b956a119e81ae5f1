package com.belrator.app

import com.belrator.app.cloud.CompanyRepository

// Runs the person lookup; the result is not used here.
internal suspend fun lookUpPersonOf(
    company: CompanyRepository,
    id: String
) {
    // Suspends the caller until the lookup call returns.
    company.lookUpPerson(id)
}
