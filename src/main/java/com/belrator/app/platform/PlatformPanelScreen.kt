/*
 * Builds an owner-only Compose screen that shows either a live list of companies or the detail
 * view of one selected company, with a one-time dialog over both for a code the server returns.
 * PlatformPanelScreen holds the shared state: the live company list, the selected id, a busy flag,
 * the error message and the returned code. It passes its run helper down, so every write from the
 * new-company form or the detail view takes the same path: set busy, launch a coroutine, then turn
 * Done or Denied into the dialog, a callback or a message. CompanyDetail subscribes to one
 * company's accounts and sends rename, logo, subscription and example-data actions through that
 * helper. rememberLogoPicker wraps the system photo picker and returns an encoded logo or null;
 * the remaining composables are small presentation pieces.
 */
package com.belrator.app.platform

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.brand.CompanyBrand
import com.belrator.app.brand.CompanyLogo
import com.belrator.app.brand.DataNotice
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanySubscription
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes
import kotlinx.coroutines.launch

/**
 * Panel de plataforma: lista las empresas, da de alta nuevas con su
 * Gerente, edita su marca y su suscripción, y muestra los códigos de
 * enganche que devuelve el servidor.
 */
@Composable
fun PlatformPanelScreen(
    ownerEmail: String,
    repository: PlatformRepository,
    onSignOut: () -> Unit,
) {
    // Coroutines started by run are launched in this scope, so they belong to this screen's
    // composition.
    val scope = rememberCoroutineScope()
    // Only the copy button in the code dialog uses the clipboard.
    val clipboard = LocalClipboardManager.current

    // Empresas leídas en vivo. Si el listener es rechazado, se avisa en
    // vez de quedarse en «cargando».
    var companies by remember { mutableStateOf<List<PlatformCompany>?>(null) }
    // Kept apart from companies being null, so a rejected listener shows an error instead of the
    // loading text; the next successful update clears it again.
    var companiesFailed by remember { mutableStateOf(false) }
    // Keyed on repository: a different repository instance disposes the old listener and registers
    // a new one. onDispose removes the registration so callbacks stop writing state after the
    // screen leaves composition.
    DisposableEffect(repository) {
        val registration = repository.listenCompanies(
            { companies = it; companiesFailed = false },
            { companiesFailed = true },
        )
        onDispose { registration.remove() }
    }

    // Sobrevive al giro de pantalla: si estabas mirando una empresa, se
    // sigue mostrando después de rotar.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Saveable, so an open new-company form stays open after rotation.
    var showNewForm by rememberSaveable { mutableStateOf(false) }

    // Acción en curso: congela los botones y saca el mensaje viejo.
    var busy by remember { mutableStateOf(false) }
    // The message survives rotation, but busy uses plain remember and so starts again as false
    // after the activity is recreated.
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }

    // El código de enganche que devolvió el servidor: se muestra una sola vez.
    var generatedCode by rememberSaveable { mutableStateOf<String?>(null) }
    // Label used in the dialog's "Para ..." sentence; it is only assigned together with
    // generatedCode.
    var codeFor by rememberSaveable { mutableStateOf("") }

    // Aviso tras cargar los datos de ejemplo.
    var exampleNotice by rememberSaveable { mutableStateOf<String?>(null) }

    // Corre una escritura: congela los botones mientras dura, abre el
    // diálogo si el servidor devolvió un código y traduce el rechazo a
    // un mensaje legible.
    fun run(forName: String, operation: suspend () -> CloudResult<*>, onDone: () -> Unit = {}) {
        // A second tap while a write is running is ignored, so this screen runs at most one
        // operation at a time.
        if (busy) return
        busy = true
        // Clears the previous message before the new attempt, so a stale error never sits next to
        // a fresh result.
        errorMessage = null
        scope.launch {
            // operation is a suspend call, so it runs inside the launched coroutine and the UI
            // stays responsive while it waits.
            when (val result = operation()) {
                is CloudResult.Done -> {
                    // Only a String value counts as a code. Any other value skips the dialog and
                    // goes straight to onDone.
                    val code = result.value as? String
                    if (code != null) {
                        generatedCode = code
                        codeFor = forName
                    }
                    // onDone runs only on Done, so a denied create keeps the form open with its
                    // fields filled, and the example notice appears only after success.
                    onDone()
                }
                is CloudResult.Denied -> errorMessage = CloudMessages.text(result.denial)
            }
            // Reached after both branches, which unfreezes the buttons whether the write succeeded
            // or was denied.
            busy = false
        }
    }

    // Recomputed on each composition. When selectedId is null, or no longer matches any company in
    // the latest list, detail is null and the list is shown instead.
    val detail = companies?.find { it.id == selectedId }

    // --- Detalle de una empresa ---------------------------------------------
    if (detail != null) {
        // The detail view replaces the list entirely. It shares busy and errorMessage with the
        // list and reaches run through onRun. Its example load passes an empty forName and sets
        // the notice only after success.
        CompanyDetail(
            company = detail,
            repository = repository,
            busy = busy,
            errorMessage = errorMessage,
            onRun = { forName, operation -> run(forName, operation) },
            notice = exampleNotice,
            onLoadExample = {
                exampleNotice = null
                run(
                    forName = "",
                    operation = { loadCompanyExample(repository, detail) },
                    onDone = {
                        exampleNotice =
                            "Listo: se cargaron los coches 06 y 09 y los dos viajes de ejemplo."
                    },
                )
            },
            onBack = {
                selectedId = null
                errorMessage = null
                exampleNotice = null
            },
        )
    } else {
        // --- Listado de empresas --------------------------------------------
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The subtitle shows the signed-in owner's email.
            item { PanelTitle("Plataforma", "Entraste como dueño ($ownerEmail). Esto lo ve sólo tu cuenta.") }
            // The error item exists only while a message is set.
            errorMessage?.let { message -> item { Notice(message, emphasis = true) } }
            if (busy) item { BusyLabel() }

            // Alta de empresa, plegada.
            item {
                // Toggling the form also clears any old error, so a denial from an earlier attempt
                // doesn't linger.
                Button(
                    onClick = { showNewForm = !showNewForm; errorMessage = null },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RutacashShapes.button,
                ) { Text(if (showNewForm) "Cancelar alta" else "Nueva empresa") }
            }
            if (showNewForm) {
                // The create call labels the code as belonging to the new company's manager. On
                // success the form is folded and onCreated empties its fields; on denial both stay
                // as they are.
                item {
                    // El alta lleva el nombre del Gerente; su forma de
                    // entrar la elige él con el código.
                    CreateCompanyForm(busy) { name, logo, ceoFirst, ceoLast, onCreated ->
                        run(
                            "el Gerente de $name",
                            { createCompany(repository, name, logo, ceoFirst, ceoLast) },
                            onDone = { showNewForm = false; onCreated() },
                        )
                    }
                }
            }

            when {
                // The order matters: a failure wins over loading and empty. The non-null assertion
                // in the third branch holds only because the null case is checked first.
                companiesFailed -> item {
                    Text(
                        "No se pudieron cargar las empresas. Salí y volvé a entrar.",
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 13.sp,
                    )
                }
                companies == null -> item {
                    Text("Cargando empresas...", color = Rutacash.colors.ink.copy(alpha = 0.68f), fontSize = 13.sp)
                }
                companies!!.isEmpty() -> item {
                    Text(
                        "Todavía no hay empresas. Tocá «Nueva empresa» para dar de alta la primera.",
                        color = Rutacash.colors.ink.copy(alpha = 0.68f),
                        fontSize = 13.sp,
                    )
                }
            }
            // Rows are keyed by company id so they stay stable as the live list changes. A null
            // list adds no rows, while a failure after an earlier load still shows the last
            // received companies below the error text.
            items(companies ?: emptyList(), key = { it.id }) { company ->
                CompanyRow(company, onOpen = { selectedId = company.id })
            }

            // Sign-out is always the last item of the list.
            item {
                OutlinedButton(
                    onClick = onSignOut,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RutacashShapes.button,
                ) { SignOutLabel() }
            }
        }
    }

    // --- El código de enganche ----------------------------------------------
    generatedCode?.let { code ->
        AlertDialog(
            onDismissRequest = { generatedCode = null },
            confirmButton = { TextButton(onClick = { generatedCode = null }) { DialogOkLabel() } },
            title = { CodeDialogTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The dialog is composed after the if/else, so it appears over either the list
                    // or the detail view. It is saveable, so it survives rotation until OK or
                    // dismiss sets generatedCode to null; nothing else keeps the code after that.
                    Text(
                        code,
                        color = Rutacash.colors.ink,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = RutacashFonts.display,
                    )
                    // codeFor fills in who the code is for. For detail actions it is an empty
                    // string.
                    Text(
                        "Para $codeFor. En «Tengo un código» elige cómo va a entrar: con su Google o con usuario y contraseña. Vale 24 horas, se usa una sola vez y no se puede volver a ver.",
                        fontSize = 13.sp,
                    )
                    // Copies only the code text. The dialog stays open until the user closes it.
                    OutlinedButton(
                        onClick = { clipboard.setText(AnnotatedString(code)) },
                        shape = RutacashShapes.button,
                    ) { CopyLabel() }
                }
            },
        )
    }
}

/**
 * Keeps the form fields in saveable state and trims them on submit. It hands the caller a reset
 * callback that the caller invokes only after a successful create, so a rejected submit leaves
 * everything typed in place.
 */
@Composable
private fun CreateCompanyForm(
    busy: Boolean,
    onCreate: (name: String, logoBase64: String?, ceoFirst: String, ceoLast: String, onCreated: () -> Unit) -> Unit,
) {
    // Saveable, so typed text survives rotation.
    var name by rememberSaveable { mutableStateOf("") }
    var ceoFirst by rememberSaveable { mutableStateOf("") }
    var ceoLast by rememberSaveable { mutableStateOf("") }
    var logoBase64 by rememberSaveable { mutableStateOf<String?>(null) }
    // Plain remember: the image-failure warning does not survive rotation.
    var logoFailed by remember { mutableStateOf(false) }
    // A failed encode passes null, which also clears any logo chosen earlier. Cancelling the
    // picker never reaches this callback.
    val pickLogo = rememberLogoPicker {
        logoBase64 = it
        logoFailed = it == null
    }

    // Sólo el nombre de la empresa es obligatorio; el logo y el nombre
    // del Gerente pueden quedar vacíos.
    PanelCard {
        Text("Nueva empresa", color = Rutacash.colors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Field(name, { name = it }, "Nombre de la empresa")

        OutlinedButton(onClick = pickLogo, modifier = Modifier.fillMaxWidth(), shape = RutacashShapes.button) {
            Text(if (logoBase64 == null) "Elegir el logo (opcional)" else "Cambiar el logo")
        }
        if (logoBase64 != null) {
            // The preview pairs the chosen logo with the company name as currently typed.
            CompanyLogo(CompanyBrand(name = name, logoBase64 = logoBase64), Modifier.fillMaxWidth().height(72.dp))
        }
        if (logoFailed) {
            Notice("No se pudo usar esa imagen como logo. Probá con otra.", emphasis = true)
        }

        Notice("El Gerente: su nombre, para reconocer su cuenta. Su forma de entrar la elige él con el código.")
        Field(ceoFirst, { ceoFirst = it }, "Nombre del Gerente")
        Field(ceoLast, { ceoLast = it }, "Apellido del Gerente")

        // Enabled only while nothing is running and the name has non-blank text. The manager's
        // first and last names may be empty.
        Button(
            onClick = {
                // No le preguntamos nada de su cuenta: la elige él.
                onCreate(
                    name.trim(),
                    logoBase64,
                    ceoFirst.trim(),
                    ceoLast.trim(),
                    {
                        // Runs only through onCreated, after a successful create. logoFailed is
                        // not part of this reset.
                        name = ""; ceoFirst = ""; ceoLast = ""
                        logoBase64 = null
                    },
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy && name.isNotBlank(),
            shape = RutacashShapes.button,
        ) { CreateButtonLabel() }
    }
}

/**
 * Shows one company and sends every write through onRun, passing an empty forName. Its account
 * list is subscribed live for as long as this composable stays in composition with the same
 * company id.
 */
@Composable
private fun CompanyDetail(
    company: PlatformCompany,
    repository: PlatformRepository,
    busy: Boolean,
    errorMessage: String?,
    onRun: (forName: String, operation: suspend () -> CloudResult<*>) -> Unit,
    notice: String?,
    onLoadExample: () -> Unit,
    onBack: () -> Unit,
) {
    // Las cuentas de esta empresa, leídas en vivo.
    var accounts by remember(company.id) { mutableStateOf<List<AccountRecord>?>(null) }
    // Keyed by company id, so opening another company replaces the listener. On a listener error
    // the list becomes empty, which hides the loading text and shows no rows.
    DisposableEffect(company.id) {
        val registration = repository.listenAccounts(
            company.id,
            { accounts = it },
            { accounts = emptyList() },
        )
        onDispose { registration.remove() }
    }

    // El nombre a editar, uno por empresa.
    var name by rememberSaveable(company.id) { mutableStateOf(company.name) }

    // Confirmación antes de cargar los datos de ejemplo.
    var confirmLoadExample by rememberSaveable(company.id) { mutableStateOf(false) }

    // Logo: si la imagen no se pudo usar, se avisa; si se pudo, se guarda.
    var logoFailed by remember { mutableStateOf(false) }
    // A failed image shows the warning. A good one is saved at once through onRun, with no preview
    // step.
    val pickLogo = rememberLogoPicker { base64 ->
        logoFailed = base64 == null
        if (base64 != null) onRun("") { changeCompanyLogo(repository, company, base64) }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Back clears the selection, the error and the example notice in the parent.
        item {
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth(), shape = RutacashShapes.button) { BackLabel() }
        }
        // El logo de la empresa.
        item {
            // Uses the live logo from the company record, so it changes once a logo save reaches
            // the listener.
            CompanyLogo(
                CompanyBrand(name = company.name, logoBase64 = company.logoBase64),
                Modifier.fillMaxWidth().height(96.dp),
            )
        }
        // The subtitle joins the current plan's label and explanation.
        item {
            PanelTitle(
                company.name,
                "Suscripción: ${company.subscription.label}. ${company.subscription.explanation}",
            )
        }
        errorMessage?.let { message -> item { Notice(message, emphasis = true) } }
        notice?.let { message -> item { Notice(message) } }
        // The detail view shows its own "Guardando..." text while a write runs, instead of the
        // list's busy label.
        if (busy) item { Notice("Guardando...") }

        // --- La marca: el logo y el nombre -----------------------------
        item {
            PanelCard {
                Text("Marca", color = Rutacash.colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The editable name is keyed by company id and seeded from company.name only the
                // first time, so a live rename from elsewhere won't overwrite what is being typed.
                Field(name, { name = it }, "Nombre de la empresa")
                // Enabled only if the trimmed text differs from the stored name. For example, "
                // Sol " against stored "Sol" trims to "Sol" and leaves the button disabled.
                Button(
                    onClick = {
                        onRun("") { renameCompany(repository, company, name.trim()) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy && name.isNotBlank() && name.trim() != company.name,
                    shape = RutacashShapes.button,
                ) { SaveNameLabel() }

                // The label depends on whether the stored company already has a logo.
                OutlinedButton(
                    onClick = pickLogo,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    shape = RutacashShapes.button,
                ) {
                    Text(if (company.logoBase64 == null) "Poner el logo" else "Cambiar el logo")
                }
                // The remove-logo button exists only while a logo is stored.
                if (company.logoBase64 != null) {
                    OutlinedButton(
                        onClick = { onRun("") { resetCompanyLogo(repository, company) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                        shape = RutacashShapes.button,
                    ) { RemoveLogoLabel() }
                }
                if (logoFailed) {
                    Notice("No se pudo usar esa imagen como logo. Probá con otra.", emphasis = true)
                }
            }
        }

        // --- Suscripción -----------------------------------------------
        item {
            PanelCard {
                Text("Suscripción", color = Rutacash.colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // One button per CompanySubscription entry. The current plan is a filled button
                // whose click does nothing; every other plan sends a change through onRun.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CompanySubscription.entries.forEach { plan ->
                        if (plan == company.subscription) {
                            Button(onClick = {}, shape = RutacashShapes.button) { Text(plan.label) }
                        } else {
                            OutlinedButton(
                                onClick = { onRun("") { changeCompanySubscription(repository, company, plan) } },
                                enabled = !busy,
                                shape = RutacashShapes.button,
                            ) { Text(plan.label) }
                        }
                    }
                }
            }
        }

        // --- Coches y viajes de ejemplo ---------------------------------
        // Sólo cuando la app muestra datos de ejemplo.
        if (DataNotice.show) {
            // This card is added only while DataNotice.show is true.
            item {
                PanelCard {
                    Text("Coches y viajes de ejemplo", color = Rutacash.colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Notice(
                        "Carga los coches 06 y 09 de Expreso Serrano, con sus mapas de butacas, y los dos viajes de ejemplo con el cartel «Datos simulados». Se usa una sola vez: en una empresa que ya tiene coches no carga nada.",
                    )
                    // Only opens the confirmation; the load itself starts from the dialog's
                    // confirm button.
                    OutlinedButton(
                        onClick = { confirmLoadExample = true },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                        shape = RutacashShapes.button,
                    ) { LoadExampleLabel() }
                }
            }
        }

        // --- Las cuentas ------------------------------------------------
        item { AccountsHeading() }
        // The loading text appears only before the first listener callback. After an error the
        // list is empty rather than null.
        if (accounts == null) {
            item { AccountsLoadingMessage() }
        }
        // Each row gets the shared busy flag and onRun, so account actions also wait for the
        // running write and report their results through the parent.
        items(accounts.orEmpty(), key = { it.id }) { account ->
            AccountRow(account, company, repository, busy = busy, onRun = onRun)
        }
    }

    // Confirm closes the dialog before calling onLoadExample, so the confirmation cannot be sent
    // twice. The flag is saveable and keyed by company id.
    if (confirmLoadExample) {
        AlertDialog(
            onDismissRequest = { confirmLoadExample = false },
            confirmButton = {
                Button(onClick = { confirmLoadExample = false; onLoadExample() }, shape = RutacashShapes.button) {
                    ConfirmLoadLabel()
                }
            },
            dismissButton = {
                OutlinedButton(onClick = { confirmLoadExample = false }, shape = RutacashShapes.button) {
                    CancelLabel()
                }
            },
            title = { LoadExampleDialogTitle() },
            text = {
                Text(
                    "¿Cargar en ${company.name} los coches 06 y 09 de Expreso Serrano y los dos viajes de ejemplo? Los coches quedan en su flota; los viajes llevan el cartel «Datos simulados».",
                )
            },
        )
    }
}

/** Abre el selector de imágenes del sistema y entrega el logo codificado
 *  por [CompanyLogoImage], o null si la imagen no se pudo usar. Lo usan
 *  el alta y el detalle. */
@Composable
private fun rememberLogoPicker(onPicked: (base64: String?) -> Unit): () -> Unit {
    // The context is captured here because the encoder is called later, inside the picker's result
    // callback.
    val context = LocalContext.current
    // A null uri means no image was chosen, so onPicked is not called and the current logo state
    // stays as it is.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Any exception while encoding becomes null, which callers show as "could not use that
            // image".
            onPicked(runCatching { CompanyLogoImage.encode(context, uri) }.getOrNull())
        }
    }
    // The returned lambda limits the system picker to images.
    return {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

// --- Piezas de presentación -------------------------------------------------

@Composable
private fun PanelTitle(title: String, subtitle: String) {
    // Title above a dimmer subtitle, spaced 4dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = Rutacash.colors.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
        Text(subtitle, color = Rutacash.colors.ink.copy(alpha = 0.68f), fontSize = 13.sp)
    }
}

@Composable
internal fun Notice(message: String, emphasis: Boolean = false) {
    // emphasis switches the text to the theme's tertiary color and semibold weight. It is used for
    // errors and warnings.
    Text(
        message,
        color = if (emphasis) MaterialTheme.colorScheme.tertiary else Rutacash.colors.ink.copy(alpha = 0.75f),
        fontSize = 13.sp,
        fontWeight = if (emphasis) FontWeight.SemiBold else FontWeight.Normal,
    )
}

@Composable
internal fun PanelCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The caller's modifier is applied first and full width is added after it. The content is laid
    // out in a padded column with 8dp between children.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) { Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = { content() }) }
}

// Campo de texto de una línea, a todo lo ancho.
@Composable
private fun Field(value: String, onValueChange: (String) -> Unit, label: String) {
    // Single line, so Enter does not insert line breaks into names.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
    )
}
