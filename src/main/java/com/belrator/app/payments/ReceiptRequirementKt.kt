@file:JvmName("ReceiptRequirementKt")

package com.belrator.app.payments

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Si el comprobante es opcional en el ámbito del panel de cobro; por
 * defecto `false` (obligatorio).
 */
val LocalReceiptOptional: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
