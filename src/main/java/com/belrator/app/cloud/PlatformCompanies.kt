package com.belrator.app.cloud

import java.text.Normalizer

/** Ordena las empresas sin distinguir mayúsculas ni acentos; el
 *  identificador desempata. */
internal object PlatformCompanies {

    /**
     * "Ábaco" and "abaco" fold to the same key, so the id decides their order.
     */
    fun sorted(companies: List<PlatformCompany>): List<PlatformCompany> =
        companies.sortedWith(compareBy({ fold(it.name) }, PlatformCompany::id))

    /** Pasa a minúsculas y quita las marcas diacríticas. */
    private fun fold(text: String): String =
        Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
}
