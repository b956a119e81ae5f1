package com.belrator.app.brand

import com.belrator.app.R

/**
 * title() returns "Rutacash" for a null brand or a name that is blank once trimmed.
 */
object CompanyBrands {
    /** Marca por defecto, con su logo en drawable. */
    val JC_TURISMO = CompanyBrand(name = "Viajes Modelo", logoRes = R.drawable.jc_turismo_logo)

    /** Título: el nombre del cliente sin espacios sobrantes, o "Rutacash" si no hay. */
    fun title(signedInBrand: CompanyBrand?): String =
        signedInBrand?.name?.trim()?.takeIf { it.isNotEmpty() } ?: "Rutacash"
}
