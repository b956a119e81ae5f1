package com.belrator.app.pc

import kotlin.text.Regex

/** Lee el enlace que trae el QR de la web. Si viene un enlace ajeno, devuelve [PcQr.Unknown]. */
object PcLink {
    fun parse(raw: String?): PcQr {
        val uri = raw?.trim().orEmpty()
        // A parameter with no '=' or a blank name is dropped. With a repeated name, the last value
        // wins.
        val params = uri.substringAfter('?', "")
            .split('&')
            .mapNotNull { clave -> clave.substringBefore('=', "").takeIf(String::isNotBlank)?.let { it to clave.substringAfter('=', "") } }
            .toMap()
        // The scheme and path must match exactly. Null, blank or foreign links give Unknown.
        return when (uri.substringBefore('?')) {
            "rutacash://pc/entrar" ->
                params["id"]?.takeIf(loginId::matches)?.let(PcQr::Login) ?: PcQr.Unknown
            "rutacash://pc/pedido" -> {
                val company = params["e"]?.takeIf(safeId::matches)
                val request = params["id"]?.takeIf(safeId::matches)
                // Both ids must pass safeId, or the whole link is Unknown.
                if (company == null || request == null) PcQr.Unknown else PcQr.Request(company, request)
            }
            else -> PcQr.Unknown
        }
    }

    /** 32 caracteres alfanuméricos. */
    private val loginId = Regex("[A-Za-z0-9]{32}")

    /** El id de empresa o de vínculo. */
    private val safeId = Regex("[A-Za-z0-9_-]{1,128}")
}
