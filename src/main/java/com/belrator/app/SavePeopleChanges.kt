/*
 * Diffs the current and edited people lists with PersonChanges.between, then passes the changes
 * together with the seat writes to company.savePeople and returns its CloudResult.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.cloud.PersonChanges
import com.belrator.app.cloud.SeatWrite
import com.belrator.app.people.Person

internal suspend fun savePeopleChanges(
    company: CompanyRepository,
    people: List<Person>,
    updated: List<Person>,
    seatWrites: Map<String, List<SeatWrite>>,
): CloudResult<Unit> {
    val changes = PersonChanges.between(people, updated)
    return company.savePeople(changes, seatWrites)
}
