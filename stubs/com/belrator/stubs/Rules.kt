// Stand-in for the Firestore and Storage security rules: who may read and write what, from the
// claims of the signed-in user's token (dueno, empresa, cuenta) and the account it points at.
package com.belrator.stubs

import com.google.firebase.auth.FirebaseAuth

internal object Rules {

    private val WORKING = setOf("PRUEBA", "ACTIVA", "GRACIA")

    /** May the signed-in user read the document or collection at [path]? */
    fun canRead(path: String): Boolean {
        val parts = path.split('/')
        val claims = claims() ?: return false
        if (claims["dueno"] == true) return parts[0] == "empresas" || parts[0] == "consumo"
        if (parts.size < 2 || (parts[0] != "empresas" && parts[0] != "consumo")) return false
        return isMember(parts[1], claims)
    }

    /** May the signed-in user write the document at [path] (not the backend: it writes directly)? */
    fun canWrite(path: String): Boolean {
        val parts = path.split('/')
        val claims = claims() ?: return false
        if (parts[0] != "empresas" || parts.size < 4) return false
        if (parts[2] == "cuentas" && parts.size < 6) return false
        if (parts[2] == "auditoriaCuentas") return false
        return isMember(parts[1], claims) && !stopped(parts[1])
    }

    /** Storage: members of the company under "empresas/{c}/..." read and write; writes only while not stopped. */
    fun canUseFile(path: String, write: Boolean): Boolean {
        val parts = path.split('/')
        val claims = claims() ?: return false
        if (parts[0] != "empresas" || parts.size < 3) return false
        return isMember(parts[1], claims) && !(write && stopped(parts[1]))
    }

    private fun claims(): Map<String, Any>? = FirebaseAuth.getInstance().currentUser?.claimsInToken

    /** The token names this company and an account that is active and still bound to this user. */
    private fun isMember(companyId: String, claims: Map<String, Any>): Boolean {
        val accountId = claims["cuenta"] as? String ?: return false
        if (claims["empresa"] != companyId) return false
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return false
        val account = CloudStore.read("empresas/$companyId/cuentas/$accountId") ?: return false
        return account["estado"] == "ACTIVA" && Backend.boundUid(companyId, accountId) == uid
    }

    /** A suspended subscription or the usage brake leave the company read-only. */
    fun stopped(companyId: String): Boolean {
        val company = CloudStore.read("empresas/$companyId") ?: return true
        return company["suscripcion"] !in WORKING || company["frenadaPorUso"] == true
    }
}
