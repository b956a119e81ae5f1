/*
 * Draws the account-management screen: a list of accounts, a form to create new ones, per-account
 * actions, and, for the owner, the audit log. Every cloud command goes through one local helper,
 * runAction. It sets a shared busy flag, clears the last error, and runs the command in a
 * coroutine. When the command is done it either opens the one-time code dialog or stores the
 * denial text. AccountRow chooses each row's buttons from the actor's authorization and the
 * account's status. CreateAccountForm keeps its own typed fields and hands them up through a
 * callback that clears them only when creation succeeds.
 */
package com.belrator.app.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.AccountStateAction
import com.belrator.app.cloud.CloudAuditEntry
import com.belrator.app.cloud.CloudAuditLabels
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult
import com.belrator.app.dashboard.UserRole
import com.belrator.app.layout.MomentFormat
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

import kotlinx.coroutines.launch

/**
 * Holds all of the screen's state. The actor's role and status decide which roles can be created
 * and whether the audit button appears. Accounts are rendered in the order given.
 */
@Composable
fun AccountsScreen(
    actor: AccountRecord,
    accounts: List<AccountRecord>,
    commands: AccountCommands,
    onBack: () -> Unit
) {
    // The scope belongs to this composition, so commands started by runAction are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    var showCreateForm by rememberSaveable { mutableStateOf(false) }
    var expandedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Saveable, so the code dialog comes back after recreation. The dialog text itself says the
    // code cannot be viewed again.
    var oneTimeCode by rememberSaveable { mutableStateOf<String?>(null) }
    var oneTimeCodeOwner by rememberSaveable { mutableStateOf("") }
    var showAudit by rememberSaveable { mutableStateOf(false) }
    // Plain remember, not saveable, so the loaded audit is lost on recreation even when showAudit
    // survives. The LaunchedEffect below reloads it in that case.
    var auditEntries by remember { mutableStateOf<List<CloudAuditEntry>?>(null) }
    val clipboardManager = LocalClipboardManager.current
    var deactivateId by rememberSaveable { mutableStateOf<String?>(null) }
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }
    // Not saveable either, so it restarts as false after recreation.
    var busy by remember { mutableStateOf(false) }
    // Recomputed only when the actor's id, role or status change, not on every recomposition.
    val creatableRoles = remember(actor.id, actor.role, actor.status) {
        AccountAuthorization.creatableRoles(actor)
    }

    // Runs one cloud command at a time; a string result is a one-time code to show for `owner`.
    fun <T> runAction(
        owner: String = "",
        operation: suspend () -> CloudResult<T>,
        onDone: (T) -> Unit = {}
    ) {
        // A tap that arrives while a command is running is dropped, not queued. For example,
        // pressing Bloquear and then quickly Desbloquear runs only the first.
        if (busy) return
        busy = true
        // Clears the previous error before a new attempt, so only the latest failure is shown.
        errorMessage = null
        scope.launch {
            when (val result = operation()) {
                is CloudResult.Done -> {
                    val value = result.value
                    // The String check works on the runtime value, so any command whose Done value
                    // is a String opens the code dialog. onDone still runs after it.
                    if (value is String) {
                        oneTimeCode = value
                        oneTimeCodeOwner = owner
                    }
                    onDone(value)
                }
                is CloudResult.Denied -> errorMessage = CloudMessages.text(result.denial)
            }
            // Reset after both Done and Denied, which re-enables the buttons that read busy.
            busy = false
        }
    }

    // Reloads the audit when the panel was left open across a recreation.
    LaunchedEffect(Unit) {
        // Loads only when the panel is open and nothing is loaded yet. A normal first open loads
        // through the toggle button instead.
        if (showAudit && auditEntries == null) runAction(
            operation = { commands.audit() },
            onDone = { auditEntries = it }
        )
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Text(
                text = "Cuentas",
                color = Rutacash.colors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = RutacashFonts.display
            )
        }
        // The spinner is its own list item above the form, which is why the form item below needs
        // a key.
        if (busy) {
            item { CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.5.dp) }
        }
        // The error stays visible until the next action starts or the create button is pressed.
        errorMessage?.let { message ->
            item { AccountNotice(message, error = true) }
        }
        item {
            Button(
                onClick = {
                    showCreateForm = !showCreateForm
                    errorMessage = null
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RutacashShapes.button
            ) {
                Text(if (showCreateForm) "Cancelar alta" else "Crear cuenta")
            }
        }
        if (showCreateForm) {
            // Keyed so the form keeps what was typed when the spinner or the error show above it.
            item(key = "createAccountForm") {
                // onCreated is called only from onDone. On a denial the form stays open and keeps
                // what was typed.
                CreateAccountForm(
                    creatableRoles = creatableRoles,
                    busy = busy,
                    onCreate = { firstName, lastName, phone, role, onCreated ->
                        runAction(
                            owner = "${firstName.trim()} ${lastName.trim()}".trim(),
                            operation = {
                                commands.create(firstName, lastName, phone, role)
                            },
                            onDone = {
                                showCreateForm = false
                                onCreated()
                            }
                        )
                    }
                )
            }
        }
        // The audit toggle and log are offered only to an OWNER actor.
        if (actor.role == UserRole.OWNER) {
            item {
                OutlinedButton(
                    onClick = {
                        showAudit = !showAudit
                        if (showAudit) runAction(
                            operation = { commands.audit() },
                            onDone = { auditEntries = it }
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RutacashShapes.button
                ) { Text(if (showAudit) "Ocultar registro de cuentas" else "Ver registro de cuentas") }
            }
            if (showAudit) {
                // Maps account ids to a display name, falling back to the username when the full
                // name is blank. Used to resolve ids in audit entries.
                val names = accounts.associate { it.id to it.fullName.ifBlank { it.username } }
                val entries = auditEntries.orEmpty()
                // Tells "not loaded yet" (null, shows nothing) apart from "loaded and empty"
                // (shows the notice).
                if (auditEntries != null && entries.isEmpty()) {
                    item { AccountNotice("Todavía no hay movimientos registrados.") }
                }
                items(entries.size) { index ->
                    val entry = entries[index]
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The affected account shows by name when it is in the list, otherwise as
                        // its raw id, or as a dash when the id is blank.
                        Text(
                            text = "${CloudAuditLabels.text(entry.action)} · " +
                                (names[entry.account] ?: entry.account.ifBlank { "—" }),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Two literal author values map to fixed labels. Any other author is
                        // looked up by name, then shown as its raw id, and a blank author reads as
                        // the system.
                        Text(
                            text = "${MomentFormat.format(entry.atMillis)} · " +
                                "por ${when (val author = entry.author) {
                                    "dueno" -> "el dueño de la plataforma"
                                    "servidor" -> "el sistema"
                                    else -> names[author] ?: author.ifBlank { "el sistema" }
                                }}",
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
        // Keyed by account id, so each row stays tied to its account when the list changes order
        // or content.
        items(items = accounts, key = { it.id }) { account ->
            AccountRow(
                account = account,
                actor = actor,
                expanded = expandedId == account.id,
                busy = busy,
                onToggle = {
                    expandedId = if (expandedId == account.id) null else account.id
                },
                onRecover = {
                    runAction(
                        owner = account.fullName.ifBlank { account.username },
                        operation = { commands.recover(account.id) }
                    )
                },
                onStateChange = { action ->
                    if (action == AccountStateAction.BAJA) {
                        // BAJA is not sent here. It only stores the id, which opens the
                        // confirmation dialog below. Every other state action runs at once.
                        deactivateId = account.id
                    } else {
                        runAction(
                            operation = { commands.changeState(account.id, action) }
                        )
                    }
                },
                onRoleChange = { role ->
                    runAction(
                        operation = { commands.changeRole(account.id, role) }
                    )
                }
            )
        }
    }

    // Drawn outside the list so it overlays the screen. Closing it by dismiss or Cerrar sets the
    // code to null, and this screen then has no other copy of it.
    oneTimeCode?.let { code ->
        AlertDialog(
            onDismissRequest = { oneTimeCode = null },
            confirmButton = { TextButton(onClick = { oneTimeCode = null }) { Text("Cerrar") } },
            title = { Text("Código de activación") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = code,
                        color = Rutacash.colors.ink,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = RutacashFonts.display
                    )
                    Text(
                        "Para $oneTimeCodeOwner. En «Tengo un código» elige cómo va a entrar: con su Google o con usuario y contraseña. Vale 24 horas, se usa una sola vez y no se puede volver a ver. Si se pierde, generá uno nuevo.",
                        fontSize = 13.sp
                    )
                    // Puts the code on the system clipboard as plain text.
                    OutlinedButton(
                        onClick = { clipboardManager.setText(AnnotatedString(code)) },
                        shape = RutacashShapes.button
                    ) { Text("Copiar código") }
                }
            }
        )
    }
    // The target is looked up in the current list. If the account is no longer there, the name in
    // the message is empty.
    deactivateId?.let { id ->
        val target = accounts.firstOrNull { it.id == id }
        // Confirming clears deactivateId right away, so the dialog closes while the command runs.
        // If another command is already running, runAction drops this one.
        AlertDialog(
            onDismissRequest = { deactivateId = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        runAction(
                            operation = { commands.changeState(id, AccountStateAction.BAJA) }
                        )
                        deactivateId = null
                    }
                ) { Text("Dar de baja") }
            },
            dismissButton = {
                TextButton(onClick = { deactivateId = null }) { Text("Volver") }
            },
            title = { Text("Dar de baja la cuenta") },
            text = {
                Text(
                    text = "La cuenta de ${target?.fullName.orEmpty()} deja de poder entrar " +
                        "en todos sus teléfonos. El registro y su historial se conservan, y su " +
                        "usuario no lo puede tomar nadie más.",
                    fontSize = 13.sp
                )
            }
        )
    }
}

/**
 * The whole card is clickable to expand or collapse it. Management buttons appear only when the
 * row is expanded and the actor may manage this account.
 */
@Composable
private fun AccountRow(
    account: AccountRecord,
    actor: AccountRecord,
    expanded: Boolean,
    busy: Boolean,
    onToggle: () -> Unit,
    onRecover: () -> Unit,
    onStateChange: (AccountStateAction) -> Unit,
    onRoleChange: (UserRole) -> Unit
) {
    val manage = AccountAuthorization.canManage(actor, account)
    // Starts from the roles the actor could create, removes the account's current role, and keeps
    // only those canAssignRole allows for this account.
    val assignableRoles = AccountAuthorization.creatableRoles(actor).filter {
        it != account.role && AccountAuthorization.canAssignRole(actor, account, it)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        AccountCard {
            Text(
                text = account.fullName.ifBlank { "Sin nombre" },
                color = Rutacash.colors.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                AccountNotice(
                    message = signInLabel(account)
                )
                AccountNotice("Acceso: ${roleLabel(account.role)}")
            }
            AccountNotice("Estado: ${AccountMessages.status(account.status)}")
            // Only shows a notice about protected accounts. The buttons shown below are decided by
            // manage and the account's status.
            if (account.isProtected) {
                AccountNotice(
                    "Cuenta protegida: no se bloquea, no se da de baja y no cambia de rol. " +
                        "Su acceso lo recupera el dueño de la plataforma."
                )
            }
            if (expanded && manage) {
                Column(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Code recovery is offered for every status except DEACTIVATED. A pending
                    // account gets "new code" wording, any other status gets "recover access"
                    // wording.
                    if (account.status != AccountStatus.DEACTIVATED) {
                        OutlinedButton(
                            onClick = onRecover,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                            shape = RutacashShapes.button
                        ) {
                            Text(
                                if (account.status == AccountStatus.PENDING_ACTIVATION)
                                    "Generar código nuevo"
                                else "Recuperar acceso (código nuevo)"
                            )
                        }
                    }
                    // BLOCKED offers only unblocking and DEACTIVATED offers only reactivation.
                    // Every other status offers both blocking and removal.
                    when (account.status) {
                        AccountStatus.BLOCKED -> OutlinedButton(
                            onClick = { onStateChange(AccountStateAction.DESBLOQUEAR) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                            shape = RutacashShapes.button
                        ) { Text("Desbloquear") }
                        AccountStatus.DEACTIVATED -> OutlinedButton(
                            onClick = { onStateChange(AccountStateAction.REACTIVAR) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                            shape = RutacashShapes.button
                        ) { Text("Reactivar") }
                        else -> {
                            OutlinedButton(
                                onClick = { onStateChange(AccountStateAction.BLOQUEAR) },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !busy,
                                shape = RutacashShapes.button
                            ) { Text("Bloquear") }
                            OutlinedButton(
                                onClick = { onStateChange(AccountStateAction.BAJA) },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !busy,
                                shape = RutacashShapes.button
                            ) { Text("Dar de baja") }
                        }
                    }
                    if (assignableRoles.isNotEmpty()) {
                        AccountNotice("Cambiar tipo de acceso")
                        // No role is passed as selected, so none is highlighted, and tapping a
                        // role sends the change at once with no confirmation.
                        RoleChooser(
                            roles = assignableRoles,
                            selected = null,
                            onSelected = onRoleChange
                        )
                    }
                }
            }
        }
    }
}

/**
 * Exhaustive over AccountSignIn. Only the password variant carries a username to show; Google and
 * not-chosen map to fixed text.
 */
fun signInLabel(account: AccountRecord): String = when (val signIn = account.signIn) {
    is AccountSignIn.Password -> "Usuario: ${signIn.username}"
    AccountSignIn.Google -> "Entra con Google"
    AccountSignIn.NotChosen -> "Todavía no canjeó su código"
}

@Composable
private fun CreateAccountForm(
    creatableRoles: List<UserRole>,
    busy: Boolean,
    onCreate: (String, String, String, UserRole, () -> Unit) -> Unit
) {
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    // Stored by enum name so it can be saved as a String. The default is the last creatable role,
    // or empty when there are none, which keeps the create button disabled.
    var roleName by rememberSaveable {
        mutableStateOf(creatableRoles.lastOrNull()?.name.orEmpty())
    }
    AccountCard {
        Text(
            text = "Nueva cuenta",
            color = Rutacash.colors.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
        AccountTextField(
            value = firstName,
            onValueChange = { firstName = it },
            label = "Nombre"
        )
        AccountTextField(
            value = lastName,
            onValueChange = { lastName = it },
            label = "Apellido"
        )
        AccountTextField(
            value = phone,
            onValueChange = { phone = it },
            label = "Teléfono (opcional)"
        )
        AccountNotice("Tipo de acceso")
        // Resolved by name on each recomposition. If roleName no longer matches any creatable
        // role, nothing is highlighted.
        val selected = creatableRoles.firstOrNull { it.name == roleName }
        RoleChooser(creatableRoles, selected) { roleName = it.name }
        Button(
            onClick = {
                val role = creatableRoles.firstOrNull { it.name == roleName } ?: return@Button
                onCreate(firstName, lastName, phone, role) {
                    firstName = ""
                    lastName = ""
                    phone = ""
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy && roleName.isNotEmpty(),
            shape = RutacashShapes.button
        ) { Text("Crear cuenta") }
        AccountNotice(
            message = "La cuenta nace pendiente. Con el código, la persona elige cómo va " +
                "a entrar: con su Google o con usuario y contraseña."
        )
    }
}

@Composable
private fun RoleChooser(
    roles: List<UserRole>,
    selected: UserRole?,
    onSelected: (UserRole) -> Unit
) {
    // FlowRow wraps the role buttons onto more lines when they do not fit in one row.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (role in roles) {
            // The selected role is drawn as a filled Button and the others as outlined buttons.
            // Both kinds call onSelected with their role.
            if (role == selected) Button(
                onClick = { onSelected(role) },
                shape = RutacashShapes.button
            ) {
                Text(role.displayName)
            } else OutlinedButton(
                onClick = { onSelected(role) },
                shape = RutacashShapes.button
            ) {
                Text(role.displayName)
            }
        }
    }
}
