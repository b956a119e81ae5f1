/*
 * Bundles fill, line and ink colours with a dashed flag.
 */
package com.belrator.app.fleet

import androidx.compose.ui.graphics.Color

internal data class PieceLook(val fill: Color, val line: Color, val ink: Color, val dashed: Boolean)
