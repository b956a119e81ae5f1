/*
 * Sign-in screens built in Jetpack Compose, each drawn as one scrolling list. Every screen fills
 * the shared list scaffold with items and puts the platform logo at the top. None of the screens
 * signs anyone in: each one keeps only its typed text and choices in local state and reports
 * actions through its callbacks. The caller controls what the screen shows through `busy`,
 * `errorMessage` and, for the redeem screen, `preview`. When `preview` is null the redeem screen
 * asks for a code. Once the caller supplies a preview, the same screen shows who owns the code and
 * asks how to sign in.
 */
package com.belrator.app.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.brand.CompanyBrand
import com.belrator.app.brand.CompanyLogo
import com.belrator.app.brand.PlatformLogo
import com.belrator.app.cloud.CodePreview
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Entry screens.
 *
 *   1. [EntryScreen]            — first screen: Google OR username/password.
 *   2. [RedeemCodeScreen]       — enter the code your company gave you.
 *   3. [SessionLoadingScreen]   — shown while signing in.
 *   4. [AccountNotActiveScreen] — the account exists but is not active.
 */

// -- Scaffold ------------------------------------------------------------------------------------

@Composable
private fun EntryScaffold(
    content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit,
) {
    // The content lambda runs in LazyListScope, so screens add rows with item {} or with scope
    // helpers such as platformHeader and busyOrError, not with plain composables. Padding and the
    // 14dp gap between rows come only from here, so every entry screen has the same spacing.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = content,
    )
}

/** The platform logo, shared by every entry screen, with an optional tagline under it. */
private fun androidx.compose.foundation.lazy.LazyListScope.platformHeader(
    tagline: Boolean = true,
) {
    // Emits exactly one list item, with the logo and an optional tagline stacked in it. The redeem
    // screen passes tagline = false; every other screen keeps the default.
    item {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PlatformLogo(110)
            if (tagline) {
                Text(
                    "Pasajes, cobros y rendición de tu empresa de micros",
                    color = Rutacash.colors.inkSoft,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

// -- Sign in -------------------------------------------------------------------------------------

/** Accent button: gradient when enabled, flat and muted when disabled. */
@Composable
private fun EntryPrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The same shape goes to clip and to background, so the gradient and the click ripple both
    // stay inside the rounded corners.
    val colors = Rutacash.colors
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .clip(shape)
            .background(
                brush = if (enabled) {
                    // When enabled, the fill runs left to right from accentStrong to
                    // accentStrongEnd.
                    Brush.horizontalGradient(
                        listOf(colors.accentStrong, colors.accentStrongEnd),
                    )
                } else {
                    // When disabled, the fill is the flat border colour, and clickable(enabled =
                    // false) stops onClick from firing.
                    SolidColor(colors.border)
                },
                shape = shape,
            )
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The label changes from onAccent to inkSoft together with the background, so it stays
        // readable on the muted fill.
        Text(
            text,
            color = if (enabled) colors.onAccent else colors.inkSoft,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** A label between two horizontal lines. */
@Composable
internal fun OrDivider(text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both lines have weight 1f, so they split the width left over by the label equally and
        // the label stays centred.
        HorizontalDivider(Modifier.weight(1f), color = Rutacash.colors.border)
        Text(text, color = Rutacash.colors.inkSoft, fontSize = 13.sp)
        HorizontalDivider(Modifier.weight(1f), color = Rutacash.colors.border)
    }
}

/** A progress line while [busy], then the error notice when there is one. */
private fun androidx.compose.foundation.lazy.LazyListScope.busyOrError(
    busy: Boolean,
    errorMessage: String?,
) {
    // Adds zero, one or two items. The progress line and the error can appear together, and the
    // progress line always comes first.
    if (busy) {
        item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    }
    if (errorMessage != null) {
        item { AccountNotice(errorMessage, error = true) }
    }
}

/** The two ways in: Google or username and password, plus the way to redeem a code. */
@Composable
fun EntryScreen(
    /** Notice shown in a card at the top. Null → no notice is drawn. */
    notice: String?,
    /** A sign-in is in flight: buttons disable, a progress line shows. */
    busy: Boolean,
    errorMessage: String?,
    onGoogle: () -> Unit,
    onPassword: (username: String, password: String) -> Unit,
    onHaveCode: () -> Unit,
    footer: @Composable () -> Unit = {},
) {
    // The username is saveable, so it survives activity recreation. The password uses plain
    // remember, so it is not written to saved state and comes back empty after recreation.
    var username by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    EntryScaffold {
        platformHeader()

        // The notice is drawn in error style inside a card, above both ways to sign in.
        if (notice != null) {
            item { AccountCard { AccountNotice(notice, error = true) } }
        }

        item {
            // Only `busy` disables the Google button; it needs no typed input.
            EntryPrimaryButton(
                "Entrar con Google",
                enabled = !busy,
                onClick = onGoogle,
            )
        }

        item { OrDivider("o") }

        item {
            AccountTextField(
                value = username,
                onValueChange = { username = it },
                label = "Usuario",
            )
        }
        item {
            AccountTextField(
                value = password,
                onValueChange = { password = it },
                label = "Contraseña",
                password = true,
            )
        }
        item {
            // The button needs a username that is not blank and a password that is not empty. For
            // example, a username of "  " keeps it disabled, while a password of " " is enough.
            // Only the username is trimmed before it goes to onPassword.
            OutlinedButton(
                onClick = { onPassword(username.trim(), password) },
                enabled = !busy && username.isNotBlank() && password.isNotEmpty(),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp),
                shape = RoundedCornerShape(10.dp),
            ) { Text("Entrar") }
        }

        item { OrDivider("o") }

        // Progress and errors appear below the password form, above the first-time card.
        busyOrError(busy = busy, errorMessage = errorMessage)

        item {
            AccountCard {
                Text(
                    "¿Primera vez?",
                    color = Rutacash.colors.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                OutlinedButton(
                    onClick = onHaveCode,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    enabled = !busy,
                    shape = RoundedCornerShape(10.dp),
                ) { Text("Tengo un código") }
                AccountNotice(
                    "Las cuentas las crea tu empresa. Si no tenés código, pedíselo a tu jefe.",
                )
            }
        }

        // The caller's footer is always the last item; by default it is empty.
        item { footer() }
    }
}

// -- Redeem --------------------------------------------------------------------------------------

/**
 * Enter the code your company gave you. Without a [preview] only the code field is shown; once
 * the code is checked, its owner is shown and the member picks how to sign in.
 */
@Composable
fun RedeemCodeScreen(
    /** The signed-in Google account's email, or null when not signed in with Google. */
    googleEmail: String?,
    busy: Boolean,
    errorMessage: String?,
    /** The checked code's preview, or null while the code has not been checked. */
    preview: CodePreview?,
    onCheckCode: (code: String) -> Unit,
    onEditCode: () -> Unit,
    onRedeemGoogle: (code: String) -> Unit,
    onRedeemPassword: (code: String, username: String, password: String, repeat: String) -> Unit,
    onBack: () -> Unit,
    backLabel: String = "Volver",
) {
    // The code is saveable and lives outside both phases, so the redeem callbacks still get the
    // code typed in phase one after the preview arrives.
    var code by rememberSaveable { mutableStateOf("") }
    // Kept as the enum's name so it survives in saved state.
    var methodName by rememberSaveable { mutableStateOf(if (googleEmail != null) "GOOGLE" else "") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var repeated by remember { mutableStateOf("") }
    // Maps the saved name back to the enum. The initial "" matches no entry and gives null, so
    // nothing is selected and Entrar stays disabled until a choice is made. If googleEmail is set
    // on first composition, GOOGLE starts selected; rememberSaveable does not recompute that start
    // value when googleEmail changes later.
    val method = RedeemMethod.entries.firstOrNull { it.name == methodName }

    EntryScaffold {
        platformHeader(tagline = false)

        // The phase is chosen only by `preview`: null shows the code form, and a preview shows the
        // owner and the sign-in choice.
        if (preview == null) {
            item {
                AccountScreenTitle(
                    "Tengo un código",
                    "Escribí el código que te dio tu empresa.",
                )
            }

            // Shown only when the caller passes a Google email: that account is signed in but
            // belongs to no company yet.
            if (googleEmail != null) {
                item {
                    AccountCard {
                        AccountNotice(
                            "Entraste con la cuenta de Google $googleEmail, que todavía no es de ninguna empresa.",
                        )
                    }
                }
            }

            item {
                AccountTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = "Código",
                )
            }

            busyOrError(busy = busy, errorMessage = errorMessage)

            item {
                // Enabled when not busy and the code is not blank. The code goes to onCheckCode
                // exactly as typed, with no trimming.
                EntryPrimaryButton(
                    "Seguir",
                    enabled = !busy && code.isNotBlank(),
                    onClick = { onCheckCode(code) },
                )
            }
            item {
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    shape = RutacashShapes.button,
                ) { Text(backLabel) }
            }

            // Returning from the scaffold lambda stops phase-two items from being added. After
            // this point the compiler treats `preview` as non-null.
            return@EntryScaffold
        }

        // The card shows the company logo and name, plus the forWhom text when present.
        item { CodeOwnerCard(preview) }

        item {
            Text(
                "¿Cómo querés entrar?",
                color = Rutacash.colors.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        item {
            // The title and detail change with googleEmail. With an email, the detail is that
            // email followed by " · " and the shared sentence.
            ChoiceButton(
                title = if (googleEmail != null) "Con esta cuenta de Google" else "Con mi cuenta de Google",
                detail = googleEmail?.let { "$it · No tenés que acordarte de ninguna contraseña." }
                    ?: "No tenés que acordarte de ninguna contraseña.",
                selected = method == RedeemMethod.GOOGLE,
                onClick = { methodName = "GOOGLE" },
            )
        }
        item {
            ChoiceButton(
                title = "Con usuario y contraseña",
                detail = "Para un teléfono sin cuenta de Google, o si preferís.",
                selected = method == RedeemMethod.PASSWORD,
                onClick = { methodName = "PASSWORD" },
            )
        }

        // The account fields only appear once the password method is chosen.
        if (method == RedeemMethod.PASSWORD) {
            // The account fields appear only for PASSWORD. Switching back to GOOGLE hides them but
            // leaves username, password and repeated in state.
            item {
                Text(
                    "Tu cuenta",
                    color = Rutacash.colors.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            item {
                AccountTextField(
                    value = username,
                    onValueChange = { username = it },
                    label = "Usuario",
                )
            }
            item {
                AccountTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = "Contraseña",
                    password = true,
                )
            }
            item {
                AccountTextField(
                    value = repeated,
                    onValueChange = { repeated = it },
                    label = "Repetir contraseña",
                    password = true,
                )
            }
            // The weak-password note shows only for a non-empty password that
            // AccountPassword.isWeak flags. It is advisory only: it does not change `ready`, so it
            // never disables Entrar.
            if (password.isNotEmpty() && AccountPassword.isWeak(password)) {
                item { AccountNotice("Esa contraseña es fácil de adivinar.") }
            }
        }

        if (method == RedeemMethod.GOOGLE) {
            item {
                AccountNotice("Entrás con tu cuenta de Google, la de este teléfono.")
            }
        }

        busyOrError(busy = busy, errorMessage = errorMessage)

        item {
            // With GOOGLE chosen, the button is ready at once. With PASSWORD, it needs a username
            // that is not blank and a password that is not empty. The repeated password is not
            // compared on this screen; it goes to onRedeemPassword as typed.
            val ready = method != null &&
                (method == RedeemMethod.GOOGLE || (username.isNotBlank() && password.isNotEmpty()))
            EntryPrimaryButton(
                "Entrar",
                enabled = !busy && ready,
                onClick = {
                    when (method) {
                        RedeemMethod.GOOGLE -> onRedeemGoogle(code)
                        RedeemMethod.PASSWORD -> onRedeemPassword(code, username, password, repeated)
                        // The button is enabled only when method is non-null, so this branch never
                        // runs from a click. It exists because the `when` over a nullable enum
                        // must cover null.
                        null -> Unit
                    }
                },
            )
        }

        // The name on the code lets the wrong person stop before signing in.
        if (preview.personName.isNotBlank()) {
            // Shown only when the preview carries a non-blank personName.
            item {
                Text(
                    text = "¿No sos ${preview.personName}? No sigas: avisale a tu empresa.",
                    color = Rutacash.colors.inkSoft,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        item {
            // Hands control back through onEditCode. This screen does not clear its own code
            // state, so the previously typed code is still there if the caller returns to phase
            // one.
            OutlinedButton(
                onClick = onEditCode,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
                shape = RutacashShapes.button,
            ) { Text("Usar otro código") }
        }
    }
}

/** One of the two ways to finish; bordered in accent and tinted when it is the selection. */
@Composable
private fun ChoiceButton(
    title: String,
    detail: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selection changes the look in three ways at once: an accentSoft fill, and a border that
    // grows from 1dp to 2dp and turns from the border colour to accent.
    val colors = Rutacash.colors
    val shape = RoundedCornerShape(10.dp)
    // The modifiers run in order: clip, then background and border, then selectable, then padding.
    // Because padding comes after selectable, the whole padded area responds to taps.
    // Role.RadioButton gives accessibility services radio semantics for the two choices.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) colors.accentSoft else colors.surface, shape)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) colors.accent else colors.border,
                shape = shape,
            )
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(title, color = colors.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(detail, color = colors.inkSoft, fontSize = 12.sp)
    }
}

/** The company (and person, when set) the code belongs to. */
@Composable
private fun CodeOwnerCard(preview: CodePreview) {
    val colors = Rutacash.colors
    // The card's border is the accent colour at half alpha, around an accentSoft fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.accentSoft)
            .border(1.dp, colors.accent.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(colors.surfaceSolid),
            contentAlignment = Alignment.Center,
        ) {
            // The logo is built from the preview's company name and base64 logo, inside a 56dp
            // tile that leaves a 3dp margin on each side around the 50dp logo.
            CompanyLogo(
                brand = CompanyBrand(name = preview.companyName, logoBase64 = preview.logoBase64),
                modifier = Modifier.size(50.dp),
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Código de", color = colors.accent, fontSize = 13.sp)
            // A blank company name falls back to "tu empresa", so the title is never empty.
            Text(
                preview.companyName.ifBlank { "tu empresa" },
                color = colors.ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // The forWhom line is skipped when blank, so the column shrinks to the label and the
            // name.
            if (preview.forWhom.isNotBlank()) {
                Text(preview.forWhom, color = colors.ink, fontSize = 14.sp)
            }
        }
    }
}

// -- Session loading -----------------------------------------------------------------------------

/** Shown while signing in, with [message] under a progress line. */
@Composable
fun SessionLoadingScreen(message: String = "Entrando…") {
    // Nothing on this screen is interactive: it is only the header, an indeterminate progress line
    // and the message.
    EntryScaffold {
        platformHeader()
        item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        // The message uses the non-error notice style.
        item { AccountNotice(message, error = false) }
    }
}

// -- Not-active member ---------------------------------------------------------------------------

/**
 * The account exists but is not active, or is not found in the company. Says so and only
 * offers signing out.
 */
@Composable
fun AccountNotActiveScreen(
    status: AccountStatus?,
    onSignOut: () -> Unit,
) {
    EntryScaffold {
        platformHeader()

        item {
            // A null status shows the not-found subtitle. Otherwise the status text comes from
            // AccountMessages.status.
            AccountScreenTitle(
                "Tu cuenta no está activa",
                status?.let { "Estado: ${AccountMessages.status(it)}." }
                    ?: "Tu cuenta no aparece en tu empresa.",
            )
        }

        item {
            AccountNotice(
                "Hablá con el dueño de tu empresa para que la reactive.",
                error = true,
            )
        }

        item {
            // Signing out is the only action, and no busy flag can disable it.
            OutlinedButton(
                onClick = onSignOut,
                modifier = Modifier.fillMaxWidth(),
                shape = RutacashShapes.button,
            ) { Text("Salir") }
        }
    }
}
