/*
 * Asks the repository to change the company's logo, passing null as the new logo, and returns its
 * result unchanged.
 */
package com.belrator.app.platform

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository

internal suspend fun resetCompanyLogo(
    repository: PlatformRepository,
    company: PlatformCompany,
): CloudResult<*> = repository.changeLogo(company.id, null)
