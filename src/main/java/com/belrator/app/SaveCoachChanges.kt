/*
 * Saves an edited coach list by diffing it against the current list with CoachChanges.between,
 * then sending that result to company.saveCoaches and returning its CloudResult.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CoachChanges
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.fleet.Coach

internal suspend fun saveCoachChanges(
    company: CompanyRepository,
    coaches: List<Coach>,
    updated: List<Coach>,
): CloudResult<Unit> {
    val changes = CoachChanges.between(coaches, updated)
    return company.saveCoaches(changes)
}
