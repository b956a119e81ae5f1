package com.belrator.app.platform

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository

/** Canvia el logotip de l'empresa pel que s'ha triat. */
internal suspend fun changeCompanyLogo(
    repository: PlatformRepository,
    company: PlatformCompany,
    picked: String?,
): CloudResult<*> {
    // picked is passed on unchanged, null included, and the result stays untyped.
    return repository.changeLogo(companyId = company.id, logoBase64 = picked)
}
