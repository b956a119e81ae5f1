/*
 * Checks a pending line's total against the account record and, only when every check passes,
 * starts a cloud mutation that confirms that line for the parsed amount. invoke first writes the
 * result of its checks into editorError. It returns early when that result is an error. Otherwise
 * it passes the captured Compose state to launchCloudMutation with a lambda that calls
 * accountClient.confirmLine.
 */
package com.belrator.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.cloud.CodePreview
import com.belrator.app.dashboard.PendingLine
import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip

/**
 * Works as a no-argument callback, so it fits anywhere a () -> Unit is expected; the state holders
 * are references, read and written when invoke runs rather than when the object is built.
 */
private class ConfirmLineAction118(
    private val line: PendingLine,
    private val record: AccountRecord,
    private val items: List<WorkItem>,
    private val trip: Trip,
    private val role: UserRole,
    private val enabled: Boolean,
    private val editorOpen: MutableState<Boolean>,
    private val editorText: MutableState<String?>,
    private val editorError: MutableState<String?>,
    private val busy: MutableState<String?>,
    private val codePreview: MutableState<CodePreview?>,
    private val sessionCode: MutableState<CloudSessionCode?>,
    private val loginName: MutableState<String>,
    private val loginPassword: MutableState<String>,
    private val confirmation: MutableState<String>,
    private val signedIn: MutableState<SignedInUser?>,
    private val statusMessage: MutableState<String?>,
    private val selectedTab: MutableState<DashboardTab>,
    private val pendingCount: MutableState<Int>,
    private val errorMessage: MutableState<String?>,
    private val dialogVisible: MutableState<Boolean>,
    private val tripDraft: MutableState<TripDraft>,
    private val filter: MutableState<PaymentStatus?>,
    private val sortOrder: MutableState<ShipmentSort>,
    private val notice: MutableState<String?>,
    private val expanded: MutableState<String?>,
    private val selection: MutableState<Set<String>>,
    private val selectedIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // A total that is not a whole number, such as "12.50" or "abc", parses to null.
        val parsed = line.total.toLongOrNull()
        editorError.value = when {
            parsed == null -> "Invalid amount"
            items.isEmpty() -> "No shipment items"
            // && binds tighter than ||, so this means negative, or the record resolves these items
            // and amount to a different line. For total "1500" the error clears when record.line
            // returns null or this same line; for "-5" the message is "Change an item first".
            parsed < 0L ||
                record.line(items, parsed) != null &&
                record.line(items, parsed) != line -> "Change an item first"
            else -> null
        }
        if (parsed == null || items.isEmpty() || editorError.value != null) {
            return
        }
        run {
            // editorError is also passed as errorText, so the field the checks above write is the
            // one the launcher receives; parsed is a non-null Long inside the lambda because the
            // guard already returned on null.
            launchCloudMutation(
                trip = trip,
                role = role,
                enabled = enabled,
                editorOpen = editorOpen,
                busy = busy,
                codePreview = codePreview,
                sessionCode = sessionCode,
                loginName = loginName,
                loginPassword = loginPassword,
                confirmation = confirmation,
                signedIn = signedIn,
                statusMessage = statusMessage,
                selectedTab = selectedTab,
                pendingCount = pendingCount,
                errorMessage = errorMessage,
                dialogVisible = dialogVisible,
                tripDraft = tripDraft,
                filter = filter,
                sortOrder = sortOrder,
                notice = notice,
                expanded = expanded,
                selection = selection,
                selectedIndex = selectedIndex,
                errorText = editorError,
            ) { mutation, credential ->
                accountClient.confirmLine(
                    mutation = mutation,
                    code = credential,
                    lineId = line.id,
                    paidJMD = parsed,
                )
            }
        }
    }
}
