/*
 * Carries out account administration by sending Spanish-keyed argument maps to named server
 * callables through the session port, and by reading the audit log directly from Firestore. Create
 * and recover require a string "codigo" in the reply. A missing one becomes an UNKNOWN denial.
 * Denials from the callable pass through unchanged. The audit read catches any exception and
 * reports it as no connection.
 */
package com.belrator.app.cloud

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.belrator.app.dashboard.UserRole
import kotlinx.coroutines.tasks.await

/**
 * [AccountCommands] through the server callables of [CloudSessionRepository]:
 * which callable, with which argument, resolved to what. The audit trail is read
 * directly from the tenant's collection.
 *
 * @param session the callable port.
 * @param companyId the tenant whose administration log the audit read scopes to.
 * @param db used only for the direct tenant-scoped audit read.
 */
class CloudAccountCommands(
    private val session: CloudSessionRepository,
    private val companyId: String,
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
) : AccountCommands {

    override suspend fun create(
        firstName: String,
        lastName: String,
        phone: String,
        role: UserRole,
    ): CloudResult<String> {
        // The role travels as its enum constant name.
        val result = session.call(
            "crearCuenta",
            mapOf(
                "nombre" to firstName,
                "apellido" to lastName,
                "telefono" to phone,
                "rol" to role.name,
            ),
        )
        // If the reply has no string "codigo", this returns Denied(UNKNOWN) even though the call
        // succeeded.
        return result.codeOrDenial()
    }

    override suspend fun recover(accountId: String): CloudResult<String> =
        session.call("recuperarAcceso", mapOf("cuenta" to accountId)).codeOrDenial()

    /**
     * The code here is optional. An absent or non-string "codigo" yields Done(null) rather than a
     * denial.
     */
    override suspend fun changeState(accountId: String, action: AccountStateAction): CloudResult<String?> =
        when (
            val result = session.call(
                "cambiarEstado",
                mapOf("cuenta" to accountId, "accion" to action.name),
            )
        ) {
            is CloudResult.Done -> CloudResult.Done(result.value["codigo"] as? String)
            is CloudResult.Denied -> result
        }

    /**
     * Whatever map the callable returns is discarded; success carries only Unit.
     */
    override suspend fun changeRole(accountId: String, role: UserRole): CloudResult<Unit> =
        when (
            val result = session.call("cambiarRol", mapOf("cuenta" to accountId, "rol" to role.name))
        ) {
            is CloudResult.Done -> CloudResult.Done(Unit)
            is CloudResult.Denied -> result
        }

    override suspend fun audit(): CloudResult<List<CloudAuditEntry>> = try {
        // The query returns the newest entries first by "en" and is capped at 200 documents, so
        // older entries are never returned.
        val snapshot = db.collection("$EMPRESAS/$companyId/$AUDITORIA_CUENTAS")
            .orderBy("en", Query.Direction.DESCENDING)
            .limit(200L)
            .get()
            .await()
        // Missing text fields become empty strings. A missing or non-Timestamp "en" becomes 0.
        CloudResult.Done(
            snapshot.documents.map { document ->
                CloudAuditEntry(
                    action = document.getString("accion").orEmpty(),
                    author = document.getString("autor").orEmpty(),
                    account = document.getString("cuenta").orEmpty(),
                    atMillis = (document.get("en") as? Timestamp)?.toDate()?.time ?: 0L,
                )
            },
        )
    } catch (_: Exception) {
        // Every failure, including query or permission errors, is reported as NO_CONNECTION.
        CloudResult.Denied(CloudDenial.NO_CONNECTION)
    }

    /**
     * Path segments joined with companyId to form the audit collection path.
     */
    private companion object {
        const val EMPRESAS = "empresas"
        const val AUDITORIA_CUENTAS = "auditoriaCuentas"
    }
}
