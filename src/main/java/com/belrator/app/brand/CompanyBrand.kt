package com.belrator.app.brand

import androidx.annotation.DrawableRes

/**
 * Identidad visual del cliente (empresa) que inicia sesión. El logo puede venir de una
 * imagen en Base64 o de un drawable (ver [CompanyLogo]).
 */
data class CompanyBrand(
    val name: String,
    @DrawableRes val logoRes: Int? = null,
    val logoBase64: String? = null,
)
