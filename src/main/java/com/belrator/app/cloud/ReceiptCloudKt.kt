@file:JvmName("ReceiptCloudKt")

package com.belrator.app.cloud

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Fuente remota de comprobantes. null = no hay descarga disponible.
 */
val LocalReceiptFetcher: ProvidableCompositionLocal<ReceiptFetcher?> = staticCompositionLocalOf<ReceiptFetcher?> { null }
