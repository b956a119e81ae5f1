/*
 * Draws one row of a lazy company list. It reads the company at the given index and shows its
 * logo, name and subscription inside a PanelCard. The card is clickable, and a tap writes that
 * company's id into the shared selectedId state. The row body runs only when the composer reports
 * that the scope or the index changed, or when a run is forced; otherwise the group is skipped.
 * The click handler is kept in the composition and rebuilt only when selectedId or the company
 * changes. Replace groups and trace events are opened and closed in pairs on the executing path.
 */
package com.belrator.app.platform

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.brand.CompanyBrand
import com.belrator.app.brand.CompanyLogo
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.ui.theme.Rutacash

/** Fila de la llista d'empreses; en prémer-la la marca com a seleccionada. */
class PlatformCompanyItem(
    private val items: List<PlatformCompany>,
    private val selectedId: MutableState<String>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        it: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // A local copy lets the bits found below be added without touching the caller's value.
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // If the caller gave nothing for it (both bits under 0x6 clear), the composer is asked.
        // The answer is 0x4 when it changed and 0x2 when it is the same.
        if (`$changed` and 0x6 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(it)) 0x4 else 0x2
        }
        // The same check is made for index in the 0x30 bits: 0x20 means changed, 0x10 means
        // unchanged.
        if (`$changed` and 0x30 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(index)) 0x20 else 0x10
        }
        // The body runs unless the bits under 0x93 are exactly 0x92. For example, 0x2 plus 0x10
        // plus 0x80 gives 0x92 and the row is skipped, while a change sets 0x4 or 0x20 and breaks
        // the match. The low bit goes in as the second argument.
        if (`$composer`.shouldExecute(`$changed` and 0x93 != 0x92, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$changed`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must be within items, otherwise this throws.
            val company = items[index]
            `$composer`.startReplaceGroup(794455181)
            sourceInformation(`$composer`, "CN(company)*185@7987L27,185@8016L499,185@7947L568:PlatformPanelScreen.kt#e6l9zr")
            val modifier: Modifier = Modifier
            // Recorda l'acció de selecció mentre no canviïn l'estat ni l'empresa
            sourceInformationMarkerStart(`$composer`, -390013671, "CC(remember):PlatformPanelScreen.kt#9igjgp")
            // This uses or, not ||, so both changed calls always run and each stores its value in
            // the composition.
            val invalid = `$composer`.changed(selectedId) or `$composer`.changed(company)
            var onClick = `$composer`.rememberedValue()
            // Composer.Empty means nothing has been stored yet, as on the first composition.
            if (invalid || onClick === Composer.Empty) {
                // The lambda captures this row's company, so it must be rebuilt when the company
                // changes, or it would select a stale id.
                onClick = { selectedId.value = company.id }
                `$composer`.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val function = onClick as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            // The card's content lambda is stored with a fixed key and reads the current company
            // each time it runs.
            PanelCard(modifier = modifier.clickable(onClick = function)
                    , content = rememberComposableLambda(8725190, true, { `$composer`: Composer, `$changed`: Int ->
                        sourceInformation(`$composer`, "C186@8038L266,192@8361L6,192@8325L99,193@8445L52:PlatformPanelScreen.kt#e6l9zr")
                        // Inside the card, the content is skipped only when the bits under 0x3
                        // equal 0x2.
                        if (`$composer`.shouldExecute(`$changed` and 0x3 != 0x2, `$changed` and 1)) {
                            if (isTraceInProgress()) {
                                traceEventStart(8725190, `$changed`, -1, "com.belrator.app.platform.PlatformPanelScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PlatformPanelScreen.kt:186)")
                            }
                            // The logo takes the full width at a fixed 56 dp height and is built
                            // from the name and a logo that may be null.
                            CompanyLogo(
                                CompanyBrand(company.name, logoBase64 = company.logoBase64),
                                Modifier.fillMaxWidth().height(56.dp),
                                `$composer` = `$composer`, `$changed` = 48, `$default` = 0,
                            )
                            // The name is drawn in the theme's ink color at 17 sp, semi-bold.
                            Text(
                                company.name,
                                color = Rutacash.getColors(`$composer`, 6).ink,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold,
                                `$composer` = `$composer`, `$changed` = 1597440, `$changed1` = 0, `$default` = 262058,
                            )
                            // Shows the subscription label after a fixed prefix.
                            Notice("Suscripción: " + company.subscription.label, `$composer` = `$composer`, `$changed` = 0, `$default` = 2)
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        } else {
                            `$composer`.skipToGroupEnd()
                        }
                    }, `$composer`, 54), `$composer` = `$composer`, `$changed` = 48, `$default` = 0x0)
            // Closes the group opened by startReplaceGroup, so the two must stay matched.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the card drawn before and its stored click handler exactly as they
            // were.
            `$composer`.skipToGroupEnd()
        }
    }
}
