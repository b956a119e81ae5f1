/*
 * Renders one account of a platform company: its name, a role and status line, a sign-in line and,
 * for owners only, one recovery button. No work runs during composition. The recovery call is
 * wrapped in a suspend lambda and handed to onRun along with a description, and busy only disables
 * the button.
 */
package com.belrator.app.platform

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountMessages
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountStatus
import com.belrator.app.accounts.signInLabel
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository
import com.belrator.app.dashboard.UserRole
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

@Composable
internal fun CompanyAccountContent(
    account: AccountRecord,
    busy: Boolean,
    onRun: (String, suspend () -> CloudResult<*>) -> Unit,
    company: PlatformCompany,
    repository: PlatformRepository,
) {
    // A blank or whitespace-only full name shows the placeholder text instead, so the heading is
    // never empty.
    Text(
        if (account.fullName.isNotBlank()) account.fullName else "Sin nombre",
        color = Rutacash.colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
    )
    // Role and status are joined on one line with a middle dot between them.
    Notice("${account.role.displayName} · ${AccountMessages.status(account.status)}")
    Notice(signInLabel(account))
    // Only the company owner's access can be recovered from here.
    if (account.role == UserRole.OWNER) {
        // A click passes a label naming the company, such as "el Gerente de Norte", plus a lambda
        // that calls recoverCeo with the company id and the account id.
        OutlinedButton(
            onClick = {
                onRun("el Gerente de ${company.name}") { repository.recoverCeo(company.id, account.id) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
            shape = RutacashShapes.button,
        ) {
            // An account still pending activation is offered a fresh code rather than recovery.
            Text(
                if (account.status == AccountStatus.PENDING_ACTIVATION) "Generar un código nuevo para el Gerente"
                else "Recuperar el acceso del Gerente (código nuevo)"
            )
        }
    }
}
