/*
 * Starts a cloud mutation that confirms a trip, with no checks of its own beforehand. The role is
 * fixed to SUPER_ADMIN and enabled to true instead of being taken from the caller. The editor text
 * and error holders are passed under the names editorText and editorError. The trip itself goes
 * only to launchCloudMutation. The lambda forwards just the mutation and code it receives to
 * accountClient.confirmTrip.
 */
package com.belrator.app

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CodePreview
import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip

/**
 * Acts as a () -> Unit callback. Each invoke calls launchCloudMutation again with the same
 * captured holders.
 */
private class ConfirmTripAction42(
    private val trip: Trip,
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
    private val selection: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        launchCloudMutation(
            trip = trip,
            role = UserRole.SUPER_ADMIN,
            enabled = true,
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
            editorText = editorText,
            editorError = editorError,
        ) { mutation, code ->
            accountClient.confirmTrip(
                mutation = mutation,
                code = code,
            )
        }
    }
}
