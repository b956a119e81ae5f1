/*
 * Defines card and button corner radii and maps them onto the Material shape scale.
 */
package com.belrator.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Geometría: radios contenidos.
 */
object RutacashShapes {

    val card = RoundedCornerShape(10.dp)
    val button = RoundedCornerShape(8.dp)

    /**
     * Editing card or button also reshapes any Material component that uses these slots.
     */
    internal val material = Shapes(
        extraSmall = RoundedCornerShape(6.dp),
        small = button,
        medium = card,
        large = card,
        extraLarge = RoundedCornerShape(14.dp),
    )
}
