/*
 * Confirms one pending line through a cloud mutation, after checking its total. invoke parses the
 * total and records the first failed check, or null, in editorError, then stops if anything
 * failed. When the checks pass, it forwards all captured state holders to launchCloudMutation
 * together with a lambda that sends the line id and amount to accountClient.confirmLine.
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
 * Each call to invoke rereads the captured line and items and repeats all checks, so the same
 * callback can be run again after the user changes an item.
 */
private class ConfirmLineAction18(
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
        // toLongOrNull rejects decimals, blanks and values outside the Long range by returning
        // null, which the first branch reports as "Invalid amount".
        val parsed = line.total.toLongOrNull()
        editorError.value = when {
            parsed == null -> "Invalid amount"
            items.isEmpty() -> "No shipment items"
            // The order of branches sets the message: an unparsable total wins over empty items,
            // and empty items win over the record check. With items present and total "0", the
            // message is null unless record.line returns a line other than this one.
            parsed < 0L ||
                record.line(items, parsed) != null &&
                record.line(items, parsed) != line -> "Change an item first"
            else -> null
        }
        if (parsed == null || items.isEmpty() || editorError.value != null) {
            return
        }
        run {
            // The lambda's parameters come from launchCloudMutation; the line's id and parsed
            // amount are captured from this call, and editorError doubles as the launcher's
            // errorText.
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
