/*
 * Asks the repository to load example data into the selected company, found only by its id, and
 * returns its result unchanged.
 */
package com.belrator.app.platform

import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository

/** Carrega les dades d'exemple a l'empresa seleccionada. */
internal suspend fun loadCompanyExample(
    repository: PlatformRepository,
    selected: PlatformCompany,
): CloudResult<Unit> {
    return repository.loadExample(companyId = selected.id)
}
