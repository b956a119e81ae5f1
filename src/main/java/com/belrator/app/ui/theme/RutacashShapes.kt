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
     * Small matches button and medium/large match card, so Material and custom components share
     * radii.
     */
    internal val material = Shapes(
        extraSmall = RoundedCornerShape(6.dp),
        small = RoundedCornerShape(8.dp),
        medium = RoundedCornerShape(10.dp),
        large = RoundedCornerShape(10.dp),
        extraLarge = RoundedCornerShape(14.dp),
    )
}
