package com.belrator.app.platform

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.brand.CompanyBrand
import com.belrator.app.brand.CompanyLogo
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.PlatformCompany
import com.belrator.app.cloud.PlatformRepository
import com.belrator.app.platform.ComposableSingletonsPlatformPanelScreenKt as Texts
import com.belrator.app.ui.theme.Rutacash

/** A company of the list; the whole card opens it (the row PlatformCompanyItem.kt draws). */
@Composable
internal fun CompanyRow(company: PlatformCompany, onOpen: () -> Unit) {
    PanelCard(modifier = Modifier.clickable(onClick = onOpen)) {
        CompanyLogo(CompanyBrand(company.name, logoBase64 = company.logoBase64), Modifier.fillMaxWidth().height(56.dp))
        Text(company.name, color = Rutacash.colors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Notice("Suscripción: " + company.subscription.label)
    }
}

/** One account of the open company, in its card (as AccountItem.kt draws it). */
@Composable
internal fun AccountRow(
    account: AccountRecord,
    company: PlatformCompany,
    repository: PlatformRepository,
    busy: Boolean,
    onRun: (String, suspend () -> CloudResult<*>) -> Unit,
) {
    PanelCard { CompanyAccountContent(account, busy, onRun, company, repository) }
}

// The panel's fixed texts, held in ComposableSingletonsPlatformPanelScreenKt.
@Composable internal fun LazyItemScope.BusyLabel() = Texts.lambda_2038649259(this)
@Composable internal fun LazyItemScope.AccountsHeading() = Texts.lambda_703726643(this)
@Composable internal fun LazyItemScope.AccountsLoadingMessage() = Texts.lambda_23700123(this)
@Composable internal fun CodeDialogTitle() = Texts.lambda_1182204239()
@Composable internal fun LoadExampleDialogTitle() = Texts.lambda_734346580()
@Composable internal fun RowScope.CreateButtonLabel() = Texts.lambda_1585839702(this)
@Composable internal fun RowScope.BackLabel() = Texts.lambda_1370363676(this)
@Composable internal fun RowScope.CopyLabel() = Texts.lambda_1551328504(this)
@Composable internal fun RowScope.DialogOkLabel() = Texts.lambda_1223310712(this)
@Composable internal fun RowScope.SignOutLabel() = Texts.lambda_1075557276(this)
@Composable internal fun RowScope.SaveNameLabel() = Texts.lambda_1858759549(this)
@Composable internal fun RowScope.LoadExampleLabel() = Texts.lambda_839519546(this)
@Composable internal fun RowScope.RemoveLogoLabel() = Texts.lambda_795009254(this)
@Composable internal fun RowScope.CancelLabel() = Texts.lambda_1751373892(this)
@Composable internal fun RowScope.ConfirmLoadLabel() = Texts.lambda_1516825792(this)
