/*
 * Outcomes of reading a PC QR: login, company request, or unrecognized.
 */
package com.belrator.app.pc

sealed interface PcQr {
    data class Login(
        val id: String
    ) : PcQr

    data class Request(
        val companyId: String,
        val requestId: String
    ) : PcQr

    data object Unknown : PcQr
}
