/*
 * Shows a scrollable alert dialog that lists movements noted without signal that failed to upload,
 * one block per item. `canResolve` changes the intro text and adds a resolve button, and
 * relocation needs both `onRelocate` and a `canRelocate` match. Both the confirm button and
 * dismissal call `onDismiss`. The dialog keeps no state, so callers must refresh `items` after
 * `onResolve` or `onRelocate`.
 */
package com.belrator.app.cloud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.trips.Trip
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Muestra los movimientos anotados sin señal que Firebase rechazó al
 * subirlos, cada uno con su viaje, su autor y el motivo del rechazo.
 *
 * Con [canResolve] cada ítem ofrece marcarlo resuelto; el botón de
 * [onRelocate] aparece solo en los ítems que [canRelocate] acepta.
 */
@Composable
fun NotUploadedDialog(
  items: List<NotUploaded>,
  trips: List<Trip>,
  accountNames: Map<String, String>,
  canResolve: Boolean,
  onResolve: (NotUploaded) -> Unit,
  onRelocate: ((NotUploaded) -> Unit)? = null,
  canRelocate: (NotUploaded) -> Boolean = { false },
  onDismiss: () -> Unit,
) {
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
      Button(onClick = onDismiss, shape = RutacashShapes.button) { Text("Entendido") }
    },
    title = { Text("No subidos") },
    text = {
      Column(
        modifier = Modifier
          .heightIn(max = 420.dp)
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        // Resolvers are told to re-enter the movement and mark it resolved, while other users are
        // told to notify a manager or administrator.
        Text(
          if (canResolve) {
            "Esto se anotó sin señal y Firebase no lo aceptó al subirlo. " +
              "No está en los libros: si corresponde, cargalo de nuevo y " +
              "marcalo resuelto."
          } else {
            "Esto lo anotaste sin señal y Firebase no lo aceptó al " +
              "subirlo. Avisale al Gerente o a un Administrador."
          },
          fontSize = 13.sp,
        )
        // A divider comes before every item, including the first, so it also separates the intro
        // from the list.
        items.forEach { item ->
          HorizontalDivider()
          // The result is null when the trip is no longer listed, which selects the fallback trip
          // text below.
          val trip = trips.find { it.id == item.tripId }
          // An author id that is missing from `accountNames` shows as "otra cuenta".
          val author = accountNames[item.authorAccountId] ?: "otra cuenta"
          Text(NotUploadedLabels.title(item), fontWeight = FontWeight.SemiBold)
          // A blank detail or reason becomes null and is dropped by `listOfNotNull`, while the
          // trip and author lines always appear. With a blank detail, three lines are joined:
          // trip, author and reason.
          Text(
            listOfNotNull(
              item.detail.takeIf { it.isNotBlank() },
              trip?.let { "${it.route} · ${it.date}" }
                ?: "Un viaje que ya no está en la lista",
              "Lo anotó $author",
              item.reason.takeIf { it.isNotBlank() },
            ).joinToString("\n"),
            fontSize = 13.sp,
          )
          // A null `onRelocate` hides the button whatever `canRelocate` returns, and the default
          // `canRelocate` rejects everything.
          if (onRelocate != null && canRelocate(item)) {
            Button(
              onClick = { onRelocate(item) },
              shape = RutacashShapes.button,
            ) { Text("Retornar a la boleta") }
          }
          if (canResolve) {
            OutlinedButton(
              onClick = { onResolve(item) },
              shape = RutacashShapes.button,
            ) { Text("Ajuste en caja chica") }
          }
        }
      }
    },
  )
}
