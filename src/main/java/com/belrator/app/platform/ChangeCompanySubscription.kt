/*
 * Forwards a subscription change for the given company, keyed by its id, to the repository and
 * returns that result unchanged.
 */
package com.belrator.app.platform

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanySubscription
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository

internal suspend fun changeCompanySubscription(
    repository: PlatformRepository,
    company: PlatformCompany,
    subscription: CompanySubscription,
): CloudResult<*> = repository.changeSubscription(company.id, subscription)
