/*
 * Renames a company through the repository. Leading and trailing spaces are trimmed first, so "
 * Norte " is stored as "Norte".
 */
package com.belrator.app.platform

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository

internal suspend fun renameCompany(
    repository: PlatformRepository,
    company: PlatformCompany,
    newName: String,
): CloudResult<*> = repository.rename(company.id, newName.trim())
