/*
 * Shows the coach fleet to structural editors and sends every change back to the caller. The
 * composable reads coaches and trips and works out how many trips use each coach. It renders a
 * list whose cards open a bottom-sheet map viewer, open a full-screen editor, or toggle
 * retirement. Local UI state is three saveable values: an error message shared by the list and the
 * editor, an editor key string that encodes mode and coach id, and the id of the coach whose map
 * is open. Registry calls return Applied with a new list, which goes to onCoachesChange, or Denied
 * with a reason that becomes the message.
 */
package com.belrator.app.fleet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.CountChip
import com.belrator.app.seatmap.CoachDeckPreview
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Flota de coches: lista de coches, visor del mapa, editor de coche y
 * retiro/reincorporación en una sola pantalla.
 *
 * Solo los roles con edición estructural la usan: la flota define con qué coches se
 * puede vender, así que el resto ve "Flota no autorizada".
 *
 * `coaches` y `trips` vienen del dueño del estado; los cambios vuelven por
 * `onCoachesChange`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FleetScreen(
    role: UserRole,
    coaches: List<Coach>,
    trips: List<Trip>,
    onCoachesChange: (List<Coach>) -> Unit,
    /** De vuelta al menú. */
    onBack: () -> Unit,
) {
    // Unauthorized roles return before any saved state is created, so the denied screen holds no
    // fleet state at all.
    if (!TripAccessPolicy.isStructuralEditor(role)) {
        FleetDeniedScreen(onBack)
        return
    }

    /** Carril de error; se limpia con "Cerrar y reintentar". */
    val messageState = rememberSaveable { mutableStateOf<String?>(null) }
    // The MutableState objects are kept next to the delegated vars because the top-level openWith
    // writes them directly from outside this composable.
    var message by messageState
    /** Clave del editor abierto: nuevo | editar|id | copiar|id (null = cerrado). */
    val editorKeyState = rememberSaveable { mutableStateOf<String?>(null) }
    // A plain string survives rememberSaveable; the mode is rebuilt from it and the current
    // coaches further down, so "editar|c7" becomes Edit of coach c7 when that coach exists.
    var editorKey by editorKeyState
    /** Coche cuyo visor de mapa está abierto (null = cerrado). */
    var viewingCoachId by rememberSaveable { mutableStateOf<String?>(null) }

    // Recomputed only when coaches changes; it feeds the summary header and the card list, while
    // retire and save calls still receive the full coaches list.
    val currentCoaches = remember(coaches) { CoachRegistry.current(coaches) }

    // Cantidad de viajes por coche resuelto.
    val tripCounts = remember(trips, coaches) {
        // Keyed on coaches as well as trips because resolution depends on them. Example: trips A
        // and B resolving to c1 and trip C resolving to nothing give {"c1": 2, "": 1}; a coach
        // with no entry shows 0.
        trips
            .groupingBy { trip ->
                CoachResolver.coachFor(trip, coaches)?.id ?: "" // "" = viaje sin coche resuelto
            }
            .eachCount()
    }

    // Abre el editor sólo si el mapa del coche entra en el borrador del editor.
    fun openWith(coach: Coach, key: String) = openWith(messageState, editorKeyState, coach, key)

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(FleetBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "Tus coches",
                    color = FleetNavy,
                    fontFamily = RutacashFonts.display,
                    fontWeight = FontWeight.Bold,
                    fontSize = 24.sp,
                )
                // The summary is built from the same currentCoaches the cards below iterate, so
                // header and list always describe the same set.
                Text(
                    CoachLook.fleetSummary(currentCoaches),
                    color = Rutacash.colors.inkSoft,
                    fontSize = 13.sp,
                )
            }
        }
        // The error card appears only while message is non-null; its button just clears the text
        // and does not repeat the failed action.
        message?.let { error ->
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Rutacash.colors.dangerSoft),
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            error,
                            color = Rutacash.colors.danger,
                            fontWeight = FontWeight.SemiBold,
                        )
                        OutlinedButton(
                            onClick = { message = null },
                            shape = RutacashShapes.button,
                        ) { Text("Cerrar y reintentar") }
                    }
                }
            }
        }
        item {
            // Clearing the message before setting the key lets the new-coach editor open without a
            // stale reason from an earlier action.
            FleetPrimaryButton(
                text = "+ Agregar coche",
                onClick = {
                    message = null
                    editorKey = NEW_COACH
                },
            )
        }
        // Item keys are coach ids, which must be unique in the list because LazyColumn rejects
        // duplicate keys.
        items(currentCoaches, key = { it.id }) { coach ->
            CoachCard(
                coach = coach,
                tripCount = tripCounts[coach.id] ?: 0,
                onAddCopy = { openWith(coach, COPY_COACH + coach.id) },
                onViewMap = { viewingCoachId = coach.id },
                onEditMap = { openWith(coach, EDIT_COACH + coach.id) },
                onToggleRetired = {
                    when (val result = CoachRegistry.setRetired(coaches, coach.id, !coach.retired)) {
                        is CoachResult.Applied -> {
                            // On success the caller gets the new list and the error lane is
                            // cleared; on Denied nothing is published and the reason appears in
                            // the error card.
                            onCoachesChange(result.coaches)
                            message = null
                        }
                        is CoachResult.Denied -> message = CoachMessages.text(result.reason)
                    }
                },
            )
        }
        item { Spacer(Modifier.height(12.dp)) }
    }

    // El visor del mapa abre como hoja inferior.
    val viewingCoach = viewingCoachId?.let { CoachRegistry.currentOf(coaches, it) }
    // The sheet follows the id: if the lookup yields no coach, nothing is shown while
    // viewingCoachId stays set.
    if (viewingCoach != null) {
        // Los coches de dos pisos alternan entre ARRIBA y ABAJO.
        var viewingLower by rememberSaveable(viewingCoach.id) { mutableStateOf(false) }
        // Skipping the partially expanded state opens the sheet fully expanded, so the deck
        // preview starts at full height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Dismissing only clears viewingCoachId; the next composition then drops the sheet.
        ModalBottomSheet(
            onDismissRequest = { viewingCoachId = null },
            sheetState = sheetState,
            containerColor = Rutacash.colors.background,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Interno ${viewingCoach.internalNumber}",
                    color = FleetNavy,
                    fontFamily = RutacashFonts.display,
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                )
                Text(
                    "${viewingCoach.plate} · ${CoachLook.description(viewingCoach)} · ${viewingCoach.seatCount} asientos",
                    color = Rutacash.colors.inkSoft,
                    fontSize = 13.sp,
                )
                // The two chips appear only for two-deck coaches; viewingLower is keyed on the
                // coach id, so each newly opened coach starts on the upper deck.
                if (CoachLook.hasTwoDecks(viewingCoach)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        CountChip("Arriba", selected = !viewingLower, onClick = { viewingLower = false })
                        CountChip("Abajo", selected = viewingLower, onClick = { viewingLower = true })
                    }
                }
                // Re-checks the deck count so a leftover true never shows a lower deck for a coach
                // with one deck.
                val showLower = viewingLower && CoachLook.hasTwoDecks(viewingCoach)
                CoachDeckPreview(
                    if (showLower) {
                        viewingCoach.lowerDeck
                    } else if (viewingCoach.upperDeck.rows.isNotEmpty()) {
                        viewingCoach.upperDeck
                    } else {
                        viewingCoach.lowerDeck
                    },
                )
            }
        }
    }

    // Editor a pantalla completa.
    editorKey?.let { key ->
        val mode: CoachEditorMode? = when {
            // Edit and copy keys carry the coach id after the prefix; removePrefix recovers it,
            // and a coach that can no longer be found makes mode null.
            key == NEW_COACH -> CoachEditorMode.New
            key.startsWith(EDIT_COACH) ->
                CoachRegistry.currentOf(coaches, key.removePrefix(EDIT_COACH))?.let { CoachEditorMode.Edit(it) }
            key.startsWith(COPY_COACH) ->
                CoachRegistry.currentOf(coaches, key.removePrefix(COPY_COACH))?.let { CoachEditorMode.Copy(it) }
            else -> null
        }
        // El borrador se siembra al entrar con cada clave.
        val draft = remember(key) {
            // Seeded only when the key changes, so recompositions and list updates while editing
            // do not overwrite the user's draft; a new coach starts as double-deck.
            when (mode) {
                CoachEditorMode.New -> CoachDrafts.fresh(CoachKind.DOUBLE_DECK)
                is CoachEditorMode.Edit -> CoachDrafts.fromCoach(mode.coach)
                is CoachEditorMode.Copy -> CoachDrafts.fromCoach(mode.source, "", "")
                // A null mode gives no draft and falls through to the branch that closes the
                // editor.
                null -> null
            }
        }
        // errorMessage is the same message state as the list's error card, so a denied save shows
        // inside the open editor.
        if (mode != null && draft != null) {
            CoachDraftScreen(
                mode = mode,
                draft = draft,
                errorMessage = message,
                onCancel = {
                    editorKey = null
                    message = null
                },
                onSave = { saved ->
                    val (upper, lower) = CoachDrafts.layouts(saved)
                    val result = if (mode is CoachEditorMode.Edit) {
                        CoachRegistry.publishDrawn(
                            coaches,
                            mode.coach.id,
                            upper,
                            lower,
                            saved.plate,
                            saved.kind,
                        )
                    } else {
                        CoachRegistry.addDrawn(
                            coaches,
                            saved.internal,
                            saved.plate,
                            upper,
                            lower,
                            saved.kind,
                        )
                    }
                    when (result) {
                        is CoachResult.Applied -> {
                            // The new list goes to the caller before the editor closes; resetting
                            // the key removes the editor and drops its draft on the next
                            // composition.
                            onCoachesChange(result.coaches)
                            message = null
                            editorKey = null
                        }
                        // Denegado: el editor sigue abierto con la razón visible.
                        is CoachResult.Denied ->
                            message = CoachMessages.text(result.reason)
                    }
                },
            )
        } else {
            // Clave inválida (coche inexistente o mapa que el editor no arma): se limpia.
            LaunchedEffect(key) { editorKey = null }
        }
    }
}

/** Abre el editor sólo si el mapa del coche entra en el borrador del editor. */
internal fun openWith(message: MutableState<String?>, editorKey: MutableState<String?>, coach: Coach, key: String) {
    // The draft built here is only a test and is thrown away; the editor seeds its own from the
    // key. A null result keeps the editor closed and explains why in the error lane.
    if (CoachDrafts.fromCoach(coach) == null) {
        message.value = "El mapa del interno ${coach.internalNumber} tiene filas más anchas que las que arma el editor: no se puede cambiar ni copiar desde acá."
        return
    }
    // Success clears any older message before setting the key, so the editor opens without a stale
    // error.
    message.value = null
    editorKey.value = key
}

/** Tarjeta de un coche: interno, estado retirado, patente, asientos, viajes que lo
 *  usan y las acciones de mapa, copia y retiro. */
@Composable
internal fun CoachCard(
    coach: Coach,
    tripCount: Int,
    onAddCopy: () -> Unit,
    onViewMap: () -> Unit,
    onEditMap: () -> Unit,
    onToggleRetired: () -> Unit,
) {
    val colors = Rutacash.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.surface)
            .border(1.dp, colors.border, RoundedCornerShape(10.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Datos a la izquierda, asientos a la derecha.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all remaining width, leaving the seat count at its
            // natural width on the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Interno ${coach.internalNumber}",
                        color = FleetNavy,
                        fontFamily = RutacashFonts.display,
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp,
                    )
                    // The retired label sits beside the internal number only while the flag is
                    // set; the card itself stays in the list either way.
                    if (coach.retired) {
                        Text(
                            "Retirado",
                            color = FleetOrange,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 13.sp,
                        )
                    }
                }
                // Plate and description are capped at two lines with an ellipsis so long
                // descriptions do not push the action rows down.
                Text(
                    "${coach.plate} · ${CoachLook.description(coach)}",
                    color = colors.inkSoft,
                    fontSize = 13.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    coach.seatCount.toString(),
                    color = colors.accent,
                    fontFamily = RutacashFonts.display,
                    fontWeight = FontWeight.Bold,
                    fontSize = 26.sp,
                )
                Text("asientos", color = colors.inkSoft, fontSize = 12.sp)
            }
        }
        // tripCount comes from the screen's resolved counts, so trips without a resolved coach are
        // never counted on any card.
        Text(
            "${CoachMessages.tripsUsing(tripCount)} · versión ${coach.version}",
            color = colors.inkSoft,
            fontSize = 12.sp,
        )
        // Línea 1: ver el mapa + editarlo.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The four actions sit two per row, and each button has equal weight so the pair
            // splits the row width evenly.
            OutlinedButton(
                onClick = onViewMap,
                shape = RutacashShapes.button,
                modifier = Modifier.weight(1f),
            ) { Text("Ver mapa") }
            OutlinedButton(
                onClick = onEditMap,
                shape = RutacashShapes.button,
                modifier = Modifier.weight(1f),
            ) { Text("Editar mapa") }
        }
        // Línea 2: agregar una copia + retirar/reincorporar.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            OutlinedButton(
                onClick = onAddCopy,
                shape = RutacashShapes.button,
                modifier = Modifier.weight(1f),
            ) { Text("Agregar coche igual") }
            // The label follows the current flag, while the screen's callback decides whether the
            // toggle is allowed.
            OutlinedButton(
                onClick = onToggleRetired,
                shape = RutacashShapes.button,
                modifier = Modifier.weight(1f),
            ) { Text(if (coach.retired) "Reincorporar" else "Retirar", fontSize = 13.sp) }
        }
    }
}

/** El botón sólido de la pantalla: degradado de acento con texto en negrita. */
@Composable
private fun FleetPrimaryButton(text: String, onClick: () -> Unit) {
    val colors = Rutacash.colors
    val shape = RoundedCornerShape(10.dp)
    // Clipping before background and clickable keeps both the gradient and the press ripple inside
    // the rounded corners; heightIn sets a 52 dp minimum height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(shape)
            .background(
                Brush.horizontalGradient(listOf(colors.accentStrong, colors.accentStrongEnd)),
                shape,
            )
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = colors.onAccent,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
        )
    }
}

/** Pantalla para los roles sin permiso de edición de la flota. */
@Composable
private fun FleetDeniedScreen(onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FleetBackground)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Flota no autorizada",
            color = FleetNavy,
            fontFamily = RutacashFonts.display,
            fontWeight = FontWeight.Bold,
            fontSize = 21.sp,
        )
        Text(
            "La flota define con qué coches se puede vender, así que la manejan el Gerente y el Administrador.",
            color = FleetOrange,
        )
        // Back only calls onBack; this screen holds no state that needs clearing.
        OutlinedButton(onClick = onBack, shape = RutacashShapes.button) { Text("Volver") }
    }
}

/**
 * Editor keys are either this bare value or a prefix ending in "|" followed by the coach id, for
 * example "copiar|" plus "c7".
 */
private const val NEW_COACH = "nuevo"
private const val EDIT_COACH = "editar|"
private const val COPY_COACH = "copiar|"

private val FleetNavy: Color
    @Composable get() = Rutacash.colors.ink
/**
 * Transparent, so whatever lies behind the screen shows through both the list and the denied
 * screen.
 */
private val FleetBackground: Color
    @Composable get() = Color.Transparent
private val FleetPetrol: Color
    @Composable get() = Rutacash.colors.accent
private val FleetOrange: Color
    @Composable get() = Rutacash.colors.warning
