/*
 * Builds the account screens in Compose from a few shared pieces: a text field, a title, a notice
 * line, a card and a lazy-column scaffold. MyAccountScreen stacks these cards in order: the
 * account summary, an optional card for signing in on a PC, the appearance choice and the build
 * stamp. After them come either a password-change form or a Google notice, depending on how the
 * account signs in, and then a sign-out button. Password changes run in a coroutine and go through
 * the caller's onChangePassword; the result is folded into one message line. Appearance changes
 * and sign-out are passed back through callbacks, so the caller owns that state.
 */
package com.belrator.app.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.fold
import com.belrator.app.dashboard.UserRole
import com.belrator.app.ui.theme.AppearanceMode
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes
import kotlinx.coroutines.launch

@Composable
fun AccountTextField(value: String, onValueChange: (String) -> Unit, label: String, password: Boolean = false) {
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), label = { Text(label) },
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None, singleLine = true)
}

@Composable
fun AccountScreenTitle(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = Rutacash.colors.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
        Text(subtitle, color = Rutacash.colors.ink.copy(alpha = 0.68f), fontSize = 13.sp)
    }
}

@Composable
fun AccountNotice(message: String, error: Boolean = false) {
    Text(message, color = if (error) MaterialTheme.colorScheme.tertiary else Rutacash.colors.ink.copy(alpha = 0.75f), fontSize = 13.sp, fontWeight = if (error) FontWeight.SemiBold else FontWeight.Normal)
}

@Composable
fun AccountCard(content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RutacashShapes.card, colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

@Composable
private fun AccountFormScaffold(content: LazyListScope.() -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp), verticalArrangement = Arrangement.spacedBy(14.dp), content = content)
}

@Composable
fun MyAccountScreen(
    account: AccountRecord, onChangePassword: suspend (String, String, String) -> CloudResult<Unit>,
    onBack: () -> Unit, onSignOut: () -> Unit = {},
    appearance: AppearanceMode = com.belrator.app.ui.theme.AppearanceMode.AUTOMATIC,
    onAppearanceChange: (com.belrator.app.ui.theme.AppearanceMode) -> Unit = {},
    onPcLink: (() -> Unit)? = null,
) {
    // Tied to this composition, so a password change still running is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // The three password fields use remember, not rememberSaveable, so their text is lost when the
    // activity is recreated; the message, its emphasis and the dialog flag survive.
    var current by remember { mutableStateOf("") }
    var nueva by remember { mutableStateOf("") }
    var repetir by remember { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // Picks error styling for the message line; it stays false for the success message.
    var errorEnfasis by rememberSaveable { mutableStateOf(false) }
    // True while a request is running; it disables the button so the same change cannot be sent
    // twice.
    var enviando by remember { mutableStateOf(false) }
    var confirmarSalida by rememberSaveable { mutableStateOf(false) }
    // Dismissing the dialog and choosing "Seguir acá" only clear the flag. Only the confirm button
    // calls onSignOut, after closing the dialog.
    if (confirmarSalida) {
        AlertDialog(onDismissRequest = { confirmarSalida = false },
            title = { Text("¿Cerrar tu sesión?") },
            text = { Text("Si cerrás, vas a necesitar tu clave para volver a entrar. Tus turnos no se borran.") },
            confirmButton = { Button(onClick = { confirmarSalida = false; onSignOut() }, shape = RutacashShapes.button) { Text("Cerrar sesión") } },
            dismissButton = { OutlinedButton(onClick = { confirmarSalida = false }, shape = RutacashShapes.button) { Text("Seguir acá") } })
    }
    AccountFormScaffold {
        item { AccountCard {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(Rutacash.colors.accentSoft, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Initials come from the first two non-blank words, split on spaces and
                    // commas. For example, "Pérez, Ana María" splits into Pérez, an empty piece,
                    // Ana and María; once the blank is dropped this gives "PA". A blank name gives
                    // an empty string.
                    val ini = account.fullName.split(' ', ',').filter { it.isNotBlank() }
                        .take(2).joinToString("") { it.take(1).uppercase() }
                    Text(ini, color = Rutacash.colors.accent, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                Text(account.fullName, color = Rutacash.colors.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
            }
            // Three notices always show in this order: how the account signs in, its role label
            // and its status.
            AccountNotice(signInLabel(account)); AccountNotice("Tipo de acceso: ${roleLabel(account.role)}"); AccountNotice("Estado: ${AccountMessages.status(account.status)}")
            if (account.phone.isNotBlank()) AccountNotice("Teléfono: ${account.phone}")
        } }
        // Entrar en la PC con el código QR de la web, como WhatsApp Web.
        if (onPcLink != null) item { AccountCard {
            Text("Entrar en la PC", color = Rutacash.colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            AccountNotice("Con el código QR de la web, como WhatsApp Web. En la PC entrás con tu cuenta y tus permisos.")
            Button(onClick = onPcLink, modifier = Modifier.fillMaxWidth(), shape = RutacashShapes.button) { Text("Abrir el lector de código") }
        } }
        // The card shows the mode passed in and reports taps through onAppearanceChange; the
        // caller must feed the new mode back for the selection to move.
        item { AppearanceCard(appearance, onAppearanceChange) }
        item { BuildStampCard() }
        // Password accounts get the change form, Google accounts get an explanatory notice, and
        // NotChosen adds no rows.
        when (account.signIn) {
            is AccountSignIn.Password -> {
                item { AccountTextField(current, { current = it }, "Contraseña actual", true) }
                item { AccountTextField(nueva, { nueva = it }, "Nueva contraseña", true) }
                item { AccountTextField(repetir, { repetir = it }, "Repetir nueva contraseña", true) }
                // The weak-password hint appears once the new password is non-empty and
                // AccountPassword.isWeak rejects it. The hint does not disable the button.
                if (nueva.isNotEmpty() && AccountPassword.isWeak(nueva)) item { AccountNotice(AccountPassword.weakHint()) }
                error?.let { item { AccountNotice(it, errorEnfasis) } }
                // The button needs no request running and non-empty current and new passwords; an
                // empty repeat field still submits, so matching is left to onChangePassword. On
                // success the three fields are cleared and "Contraseña actualizada." shows without
                // emphasis. On failure AccountMessages supplies the text, and emphasis is set only
                // for approval blockers. enviando goes back to false after either branch.
                item { Button(onClick = { enviando = true; scope.launch { error = null; onChangePassword(current, nueva, repetir).fold({ current = ""; nueva = ""; repetir = ""; errorEnfasis = false; error = "Contraseña actualizada." }, { errorEnfasis = AccountMessages.isApprovalBlocker(it); error = AccountMessages.message(it) }); enviando = false } }, enabled = !enviando && current.isNotEmpty() && nueva.isNotEmpty(), modifier = Modifier.fillMaxWidth(), shape = RutacashShapes.button) { Text("Cambiar contraseña") } }
            }
            AccountSignIn.Google -> item { AccountNotice("Esta cuenta entra con Google. Para cambiar la clave, usá tu cuenta de Google.") }
            AccountSignIn.NotChosen -> {}
        }
        item {
            // Only opens the confirmation dialog; signing out happens from its confirm button.
            OutlinedButton(
                onClick = { confirmarSalida = true },
                modifier = Modifier.fillMaxWidth(), shape = RutacashShapes.button,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Rutacash.colors.danger),
            ) { Text("Cerrar sesión") }
        }
    }
}

// El modo de apariencia de ESTE teléfono: es personal, no afecta a las demás personas.
@Composable
private fun AppearanceCard(
    mode: com.belrator.app.ui.theme.AppearanceMode,
    onSelect: (com.belrator.app.ui.theme.AppearanceMode) -> Unit,
) {
    // Draws one selectable row per AppearanceMode entry. The row matching mode gets the soft
    // accent background, a 2dp accent border and a check mark; other rows get a 1dp plain border.
    AccountCard {
        Text("Cómo se ve la app", color = Rutacash.colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
        AccountNotice("Vale sólo para este teléfono. No cambia nada para los demás.")
        com.belrator.app.ui.theme.AppearanceMode.entries.forEach { m ->
            val sel = m == mode
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (sel) Rutacash.colors.accentSoft else Color.Transparent)
                    .border(if (sel) 2.dp else 1.dp, if (sel) Rutacash.colors.accent else Rutacash.colors.border, RoundedCornerShape(10.dp))
                    .selectable(selected = sel, role = Role.RadioButton, onClick = { onSelect(m) })
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The text column takes the leftover width, which keeps the check mark at the
                // row's end.
                Column(Modifier.weight(1f)) {
                    Text(m.label, color = Rutacash.colors.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(m.help, color = Rutacash.colors.inkSoft, fontSize = 13.sp)
                }
                if (sel) Text("✓", color = Rutacash.colors.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Identificación de la versión instalada de la app.
 */
@Composable
internal fun BuildStampCard() {
    AccountCard {
        Text(
            "Versión instalada",
            color = Rutacash.colors.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        // The label is built by AppBuildStamp from BuildConfig's version name, version code and
        // debug flag, so it matches the installed build.
        Text(
            AppBuildStamp.label(com.belrator.app.BuildConfig.VERSION_NAME, com.belrator.app.BuildConfig.VERSION_CODE, com.belrator.app.BuildConfig.DEBUG),
            color = Rutacash.colors.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = com.belrator.app.ui.theme.RutacashFonts.display,
        )
        Text(
            "Si hay que ayudarte, mandale este código a quien te asistió. Es lo que identifica sin margen de duda qué versión de la app estás usando.",
            color = Rutacash.colors.ink.copy(alpha = 0.68f),
            fontSize = 13.sp,
        )
    }
}

/**
 * Shows the role's displayName unchanged.
 */
fun roleLabel(role: UserRole): String = role.displayName
