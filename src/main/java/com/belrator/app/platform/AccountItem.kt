/*
 * Draws one row of a company's account list. It takes the account at the given index and puts a
 * CompanyDetailPanelContent inside a PanelCard. That content is built from the account plus the
 * shared busy flag, the onRun callback, the company and the repository. The row runs again only
 * when the composer sees the scope or the index change, or when a run is forced; otherwise the
 * whole group is skipped and left as it was.
 */
package com.belrator.app.platform

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import com.belrator.app.accounts.AccountRecord
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository

/** Fila de la llista de comptes del detall d'una empresa. */
class AccountItem(
    private val items: List<AccountRecord>,
    private val busy: Boolean,
    private val onRun: (AccountRecord, String) -> Unit,
    private val company: PlatformCompany,
    private val repository: PlatformRepository,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        it: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        if (`$changed` and 0x6 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(it)) 0x4 else 0x2
        }
        if (`$changed` and 0x30 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(index)) 0x20 else 0x10
        }
        // The body runs unless the bits under 0x93 equal exactly 0x92. For example, 0x2 (it
        // unchanged) plus 0x10 (index unchanged) plus 0x80 gives 0x92 and skips, while 0x4 or 0x20
        // forces a run.
        if (`$composer`.shouldExecute(`$changed` and 0x93 != 0x92, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$changed`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must be within items, otherwise this throws.
            val account = items[index]
            `$composer`.startReplaceGroup(-1654584830)
            sourceInformation(`$composer`, "CN(account)*376@17398L1313,376@17388L1323:PlatformPanelScreen.kt#e6l9zr")
            // A fresh CompanyDetailPanelContent is passed on every run, carrying the current
            // account, busy flag and callback.
            PanelCard(modifier = null, content = rememberComposableLambda(440285038, true, CompanyDetailPanelContent(account, busy, onRun, company, repository), `$composer`, 54), `$composer` = `$composer`, `$changed` = 48, `$default` = 0x1)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the card that was drawn before, unchanged.
            `$composer`.skipToGroupEnd()
        }
    }
}
