/*
 * Wraps the audit request of AccountCommands as a no-argument suspend function, so the request can
 * be held and started later by whoever invokes it.
 */
package com.belrator.app.accounts

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.CloudAuditEntry
import com.belrator.app.cloud.CloudResult

internal class AuditCall(
    private val commands: AccountCommands,
) : suspend () -> CloudResult<List<CloudAuditEntry>> {
    override suspend fun invoke(): CloudResult<List<CloudAuditEntry>> = commands.audit()
}
