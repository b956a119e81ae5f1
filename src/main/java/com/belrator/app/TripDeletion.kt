/*
 * Deletes one trip by its id through the company repository and returns the cloud result.
 */
package com.belrator.app

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository

import kotlin.Unit

internal suspend fun deleteTripOf(
    company: CompanyRepository,
    tripId: String
): CloudResult<Unit> = company.deleteTrip(tripId)
