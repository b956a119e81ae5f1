package com.belrator.app.fleet

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/** La flota activa (en memoria). Vacía si nadie la provee. */
val LocalFleet: ProvidableCompositionLocal<List<Coach>> = compositionLocalOf { emptyList() }
