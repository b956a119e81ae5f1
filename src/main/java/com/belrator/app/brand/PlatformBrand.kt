package com.belrator.app.brand

/**
 * Marca comercial de la plataforma — Rutacash (Ruta + cash). Es independiente
 * de la marca de empresa ([CompanyBrand]).
 *
 * En Compose se pinta con [PlatformLogo].
 */
object PlatformBrand {
    const val NAME = "Rutacash"            // marca completa
    /**
     * NAME_ROUTE plus NAME_CASH spells NAME; PlatformLogo colours each part separately.
     */
    const val NAME_ROUTE = "Ruta"          // parte "Ruta" del wordmark
    const val NAME_CASH = "cash"           // parte "cash" del wordmark
}
