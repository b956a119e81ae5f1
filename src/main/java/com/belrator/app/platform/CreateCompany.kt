package com.belrator.app.platform

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformRepository

/** Crea una empresa amb el seu nom, logotip i CEO. */
internal suspend fun createCompany(
    repository: PlatformRepository,
    name: String,
    logo: String?,
    ceoFirst: String,
    ceoLast: String,
): CloudResult<String> {
    // Named arguments keep the two CEO strings from being swapped by position.
    return repository.createCompany(
        name = name,
        logoBase64 = logo,
        ceoFirstName = ceoFirst,
        ceoLastName = ceoLast,
    )
}
