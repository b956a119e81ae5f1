/*
 * Shows a trip's charges and expenses and lets an editor record or void them. The screen collects
 * the view model's state and, in one scrolling column, shows the hero stats card, then either the
 * entry form or a read-only badge, then the expense list. The form keeps its fields as saveable
 * strings, checks the amount with PassengerAmountParser and ExpenseFormRules, and only then hands
 * an ExpenseForm to the screen, which forwards it to viewModel.addExpense and closes the form.
 * Voiding goes through a dialog that needs a non-blank reason before viewModel.voidExpense is
 * called. One AttachmentStore instance is shared for saving and deleting receipt files.
 */
package com.belrator.app.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.InputChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

/** Pantalla de gastos del viaje con resumen cuadrado, listado y diálogo de anulación. */
@Composable
fun TripExpensesScreen(viewModel: TripExpensesViewModel) {
    // Each new emission of the view model's state recomposes the screen, so the card, form gate
    // and list always reflect the latest trip.
    val uiState by viewModel.uiState.collectAsState()
    // Saveable, so an open form survives configuration changes such as rotation.
    var showForm by rememberSaveable { mutableStateOf(false) }
    // A non-null value is the expense whose void dialog is open; the dialog is shown exactly while
    // this is set.
    var voidTarget by rememberSaveable { mutableStateOf<TripExpense?>(null) }
    val context = LocalContext.current
    // Created once for this composition and passed into the form, so saving and deleting receipt
    // files go through the same instance.
    val attachmentStore = remember { AttachmentStore(context) }

    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        LiquidHeroCard(stats = uiState.trip.gridStats())
        // canEdit decides whether the form or add button is offered and is also passed to the
        // list, so read-only users see the badge instead.
        if (uiState.canEdit) {
            if (showForm) {
                // On submit the form is hidden right after handing the data to the view model;
                // leaving composition discards the form's own saved state, so reopening starts
                // empty.
                ExpenseFormContent(
                    onSubmit = { form ->
                        viewModel.addExpense(form)
                        showForm = false
                    },
                    onCancel = { showForm = false },
                    attachmentStore = attachmentStore,
                )
            } else {
                TextButton(onClick = { showForm = true }) {
                    Text("+ Registrar otro", fontWeight = FontWeight.SemiBold)
                }
            }
        } else {
            ReadOnlyBadge()
        }
        // Tapping void in the list only records the target; nothing is voided until the dialog
        // confirms.
        ExpenseList(
            expenses = uiState.trip.expenses,
            canEdit = uiState.canEdit,
            activeExpenseId = uiState.activeExpenseId,
            onVoid = { expense -> voidTarget = expense },
        )
    }

    // The dialog is placed outside the column so it overlays the screen; both dismiss and confirm
    // clear voidTarget, which removes it and its typed reason.
    voidTarget?.let { target ->
        VoidExpenseDialog(
            expense = target,
            onDismiss = { voidTarget = null },
            onConfirm = { reason ->
                viewModel.voidExpense(target.id, reason)
                voidTarget = null
            },
        )
    }
}

/** Traslada un JcGridStats a la tarjeta del hero del domo. */
private fun JcGridStats.toGridSnapshot(): GridCardSnapshot =
    GridCardSnapshot(
        pagado = pagado,
        gastado = gastado,
        utilidadPrevista = utilidadPrevista,
        pagadoPct = pagadoPct,
        gastadoPct = gastadoPct,
        utilidadPct = utilidadPct,
    )

/** Combo Pagó el cliente + vincular pasajero (solo Pago PAX) + monto + descripción + foto. */
@Composable
private fun ExpenseFormContent(
    onSubmit: (ExpenseForm) -> Unit,
    onCancel: () -> Unit,
    attachmentStore: AttachmentStore,
) {
    // Amount stays raw text while typing and is parsed only on save.
    var amount by rememberSaveable { mutableStateOf("") }
    // Concept and method are stored by enum name so rememberSaveable can keep them as plain
    // strings.
    var conceptName by rememberSaveable { mutableStateOf(ExpenseForm.paxConcept.name) }
    var methodName by rememberSaveable { mutableStateOf(ExpenseForm.defaultMethod.name) }
    var detail by rememberSaveable { mutableStateOf("") }
    var notes by rememberSaveable { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // An empty string means no attachment; it is turned into null before reaching the picker card.
    var attachmentPath by rememberSaveable { mutableStateOf("") }
    // Set once a valid form is submitted, keeping the save button disabled.
    var submitting by rememberSaveable { mutableStateOf(false) }
    // Both names are only ever assigned from an enum's own name, so valueOf finds a match.
    val concept = ExpenseConcept.valueOf(conceptName)
    val method = PaymentMethod.valueOf(methodName)

    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .jcCard()
            .padding(Rutacash.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Registrar cobro o gasto", fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = amount,
            onValueChange = { amount = it },
            label = { Text("Monto (GTQ)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            placeholder = { Text("0.00") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Picking a concept also resets the method to that concept's default, keeping the two
        // consistent.
        ExpenseMethodSelector(
            concept = concept,
            selected = method,
            onSelected = { methodName = it.name },
            onConceptSelected = { conceptName = it.name },
        )
        // Both branches edit the same detail text, so switching concept keeps what was typed;
        // passenger income uses the passenger search, other concepts a plain field labelled for
        // the concept.
        if (concept.kind == ExpenseKind.PaxIncome) {
            PaxLinkField(detail = detail, onValueChange = { detail = it })
        } else {
            OutlinedTextField(
                value = detail,
                onValueChange = { detail = it },
                label = { Text(ExpenseFormRules.detailLabel(concept)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            label = { Text("Notas (opcional)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Escaneo de comprobante: pre-rellena monto, notas y detalle.
        ReceiptScanCard(
            availabilityKey = concept.name,
            attachmentStore = attachmentStore,
            onScanned = { result ->
                amount = result.monto
                notes = result.notasAplicadas
                detail = result.detalle
                // Si el comprobante ya existía, su ruta de destino pasa a ser el detalle.
                if (result.yaExistia) {
                    if (result.monto.toDoubleOrNull() ?: 0.0 > 0.0) amount = result.monto
                    detail = result.rutaDestino.orEmpty()
                }
            },
        )
        // A new pick is saved first; a blank saved path counts as failure, shows an error and
        // keeps the previous attachment.
        AttachmentPickerCard(
            attachmentPath = attachmentPath.takeIf { it.isNotBlank() },
            onPicked = { bytes ->
                val saved = attachmentStore.save(bytes).orEmpty()
                if (saved.isBlank()) error = "No se pudo guardar el comprobante."
                else {
                    // On success the earlier file is deleted before the path is replaced, so at
                    // most one stored file belongs to the form, e.g. picking a second photo
                    // deletes the first.
                    if (attachmentPath.isNotBlank()) attachmentStore.delete(attachmentPath)
                    attachmentPath = saved
                }
            },
            onRemove = {
                if (attachmentPath.isNotBlank()) attachmentStore.delete(attachmentPath)
                attachmentPath = ""
            },
        )
        // Shows the latest message from a failed save or a failed attachment write.
        error?.let { Text(it, color = Rutacash.colors.error) }
        // Saving needs both a parsed amount and no problem reported by the rules for that amount,
        // concept and detail; otherwise the rules' message goes into error.
        RutacashButton(
            text = "Guardar",
            onClick = {
                val parsed = PassengerAmountParser.parse(amount)
                val problem = ExpenseFormRules.error(parsed, concept, detail)
                if (problem == null && parsed != null) {
                    // Once a valid form is handed over, the button stays disabled, so a double tap
                    // cannot submit twice. The form then closes, which drops the flag.
                    submitting = true
                    // The description is built by the rules from concept and detail, notes are
                    // trimmed and the attachment id is left empty.
                    onSubmit(
                        ExpenseForm(
                            amount = parsed,
                            concept = concept,
                            method = method,
                            description = ExpenseFormRules.description(concept, detail),
                            attachmentPath = attachmentPath,
                            attachmentId = "",
                            notes = notes.trim(),
                        ),
                    )
                } else {
                    error = problem
                }
            },
            enabled = !submitting,
            modifier = Modifier.fillMaxWidth(),
        )
        // Cancel only calls back to the screen, which hides the form.
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancelar") }
    }
}

/** Chips Cuánto + Con qué con el catálogo canónico. */
@Composable
private fun ExpenseMethodSelector(
    concept: ExpenseConcept,
    selected: PaymentMethod,
    onSelected: (PaymentMethod) -> Unit,
    onConceptSelected: (ExpenseConcept) -> Unit,
) {
    // Two chip rows: concepts first, then the payment methods that concept allows.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Cuánto", fontWeight = FontWeight.SemiBold)
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every concept is offered; a tap reports the new concept and then the default method
            // for it.
            ExpenseConcept.values().forEach { option ->
                InputChip(
                    selected = concept == option,
                    onClick = {
                        onConceptSelected(option)
                        onSelected(ExpenseFormRules.methodFor(option))
                    },
                    label = { Text(option.displayName) },
                )
            }
        }
        Text("Con qué vía", fontWeight = FontWeight.SemiBold)
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only methods with a non-empty blocks list are shown; methods the concept does not
            // allow are disabled and never drawn as selected, even if currently chosen.
            PaymentMethod.values().filter { it.blocks.isNotEmpty() }.forEach { method ->
                val allowed = ExpenseFormRules.allowsMethod(concept, method)
                FilterChip(
                    selected = selected == method && allowed,
                    enabled = allowed,
                    onClick = { onSelected(method) },
                    label = { Text(method.displayName) },
                )
            }
        }
    }
}

/** Búsqueda de pasajero vía catálogo; monto congelado del PAX al guardar; editable con aviso. */
@Composable
private fun PaxLinkField(
    detail: String,
    onValueChange: (String) -> Unit,
) {
    // Searches the seeded passenger directory, showing each name with its base amount formatted as
    // currency; choosing a row writes the trimmed name as the detail.
    FilterSearchField(
        value = detail,
        onValueChange = onValueChange,
        label = "Pasajero vinculado",
        results = paxDirectorySeed,
        rowLabel = { pax -> "${pax.nombre}  ·  Q ${PassengerAmountParser.formatCurrency(pax.montoBase)}" },
        helper =
        detail.takeIf { it.isNotBlank() }?.let {
            "El monto queda congelado el día del cobro; los ajustes se registran como gasto separado."
        },
        rowKey = { it.nombre },
        onSelect = { pax -> onValueChange(pax.nombre.trim()) },
    )
}

/** Motivo editable + aviso de que el gasto no se borra. */
@Composable
private fun VoidExpenseDialog(
    expense: TripExpense?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The reason lives only while the dialog is shown, because the screen removes the dialog on
    // dismiss or confirm.
    var reason by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Anular gasto / corregir error") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The warning always shows; the concept name and description are appended only
                // when an expense is given.
                Text(
                    text =
                    "El gasto no se borra: queda con un contrasiento que lo neutraliza, " +
                        "con este motivo y tu cuenta." +
                        if (expense == null) "" else "\n\n${expense.concept.displayName}: ${expense.description}",
                    color = getExpenseNavy().copy(alpha = 0.78f),
                    fontSize = 13.sp,
                )
                // The confirm button stays disabled until the reason contains non-whitespace text;
                // the reason is passed on as typed, without trimming.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("motivo") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(reason) },
                enabled = reason.isNotBlank(),
                shape = RutacashShapes.button,
            ) { Text("Anular gasto") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) {
                Text("Cancelar")
            }
        },
    )
}

/**
 * Fixed message card for a trip with no charges or expenses yet, prompting the client's advance to
 * be recorded first.
 */
@Composable
private fun EmptyExpensesCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Text(
            text =
            "Este viaje aún no tiene cobros ni gastos. Registra el Anticipo del Cliente " +
                "para ver el domo.",
            modifier = Modifier.padding(Rutacash.spacing.lg),
            color = Rutacash.colors.onSurface.copy(alpha = 0.85f),
        )
    }
}
