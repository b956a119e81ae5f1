/*
 * Holds the fixed composable lambdas used by the trip audit screen as properties of one object, so
 * each lambda is created once and reused rather than rebuilt. Two run as lazy list items (the
 * empty card and the notice), one fills a column and one fills a row. Their text colors are
 * AuditNavy at reduced alpha.
 */
package com.belrator.app.audit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.brand.DataNotice

/** Contenidos fijos de la pantalla de auditoría del viaje. */
object `ComposableSingletons$TripAuditScreenKt` {
  internal val emptyAuditCardLambda: @Composable LazyItemScope.() -> Unit = {
    EmptyAuditCard()
  }
  /**
   * The explanatory sentence goes through DataNotice.withNotice before display, so the rendered
   * text may differ from the literal.
   */
  internal val noticeTextLambda: @Composable LazyItemScope.() -> Unit = {
    Text(text = DataNotice.withNotice("Este registro no se guarda aparte: se arma leyendo los libros del viaje, así que no puede decir algo distinto de lo que pasó."), color = AuditNavy.copy(alpha = 0.62f), fontSize = 12.sp)
  }
  /**
   * Fills the outer column with its own column, padded 16dp with 4dp between lines, putting a
   * semibold title above a 70%-alpha explanation.
   */
  internal val noMovementsColumnLambda: @Composable ColumnScope.() -> Unit = {
    Column(horizontalAlignment = Alignment.Companion.Start, modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = "Sin movimientos", color = AuditNavy, fontWeight = FontWeight.SemiBold)
        Text(text = "Acá aparece todo lo que se haga con la plata y las butacas de este viaje.", color = AuditNavy.copy(alpha = 0.70f), fontSize = 13.sp)
    }
  }
  /**
   * Supplies only the label; the surrounding row is provided by whoever invokes this lambda.
   */
  internal val backToTripLambda: @Composable RowScope.() -> Unit = {
    Text(text = "Volver al viaje")
  }
}
