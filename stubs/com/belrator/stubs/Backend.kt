// Stand-in for the project's backend (13 Cloud Functions callables, not in this repository),
// written from their callers: it runs in process over CloudStore, AuthUsers and FileStore, as the
// signed-in user, checks the token's claims (dueno, empresa, cuenta) and the role, answers with the
// keys the app reads and refuses with the CloudDenial codes in details.motivo.
package com.belrator.stubs

import com.belrator.app.accounts.AccountAuthorization
import com.belrator.app.accounts.AccountPassword
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountUsername
import com.belrator.app.cloud.CloudAccountData
import com.belrator.app.cloud.CloudAccounts
import com.belrator.app.cloud.CompanyUsage
import com.belrator.app.dashboard.UserRole
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.functions.FirebaseFunctionsException.Code
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset

object Backend {

    /** Java system property: the platform owners' e-mails, separated by commas. */
    const val OWNERS_SETTING = "belrator.owner.emails"

    private const val CODE_TTL_MS = 24 * 60 * 60 * 1000L
    private const val TRIAL_MS = 30 * 24 * 60 * 60 * 1000L
    private const val WEB_SESSION_MS = 12 * 60 * 60 * 1000L
    private const val PC_LINK_MS = 5 * 60 * 1000L
    private const val PC_REQUEST_MS = 10 * 60 * 1000L
    private const val LOGO_MAX_CHARS = 140_000
    private val SUBSCRIPTIONS = setOf("PRUEBA", "ACTIVA", "GRACIA", "SUSPENDIDA")
    private val ARGENTINA = ZoneOffset.ofHours(-3)

    /** The plan a new company starts with. */
    private val DEFAULT_LIMITS = mapOf(
        "coches" to 10L, "cuentas" to 15L, "mb" to 1024.0,
        "lecturas" to 2_000_000L, "escrituras" to 500_000L,
        "lecturasDia" to 100_000L, "escriturasDia" to 25_000L,
    )

    private val random = SecureRandom()

    /** Runs the callable [name] with [data]; throws FirebaseFunctionsException on a refusal. */
    @Suppress("UNCHECKED_CAST")
    fun call(name: String, data: Any?): Any? {
        val input = (CloudStore.normalize(data) as? Map<String, Any?>).orEmpty()
        // Each call holds CloudStore's lock from start to end, so nothing else taking that lock
        // interleaves with it; deployed callables run concurrently with no such ordering.
        return synchronized(CloudStore.lock) {
            when (name) {
                "soyElDueno" -> soyElDueno()
                "mirarCodigo" -> mirarCodigo(input)
                "canjearCodigo" -> canjearCodigo(input)
                "crearCuenta" -> crearCuenta(input)
                "recuperarAcceso" -> recuperarAcceso(input)
                "cambiarEstado" -> cambiarEstado(input)
                "cambiarRol" -> cambiarRol(input)
                "crearEmpresa" -> crearEmpresa(input)
                "editarEmpresa" -> editarEmpresa(input)
                "cargarEjemplo" -> cargarEjemplo(input)
                "informarUso" -> informarUso(input)
                "aprobarVinculo" -> aprobarVinculo(input)
                "cerrarSesionWeb" -> cerrarSesionWeb(input)
                else -> throw FirebaseFunctionsException("No callable named $name.", Code.NOT_FOUND, null)
            }
        }
    }

    // ---- The PC side (the web app is not part of this project): what a PC asks the phone for. ----

    /** A PC waiting to be let in: the id its QR shows as "rutacash://pc/entrar?id=<id>". */
    fun openPcLink(device: String): String {
        val id = (1..32).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")
        CloudStore.set(pcPath(id), mapOf("equipo" to device, "vence" to now() + PC_LINK_MS))
        return id
    }

    /** A PC asking [accountId]'s phone for a DNI or a receipt photo ("DNI" or "COMPROBANTE"); the request's id. */
    fun openPcRequest(companyId: String, accountId: String, kind: String, tripId: String): String {
        val id = (1..20).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")
        CloudStore.set(
            "empresas/$companyId/pedidosCelular/$id",
            mapOf(
                "cuenta" to accountId, "estado" to "ESPERANDO", "tipo" to kind, "viaje" to tripId,
                "vence" to Timestamp(java.util.Date(now() + PC_REQUEST_MS)),
            ),
        )
        return id
    }

    /** The user an account is bound to since its code was redeemed, or null. */
    internal fun boundUid(companyId: String, accountId: String): String? =
        CloudStore.read(bindingPath(companyId, accountId))?.get("uid") as? String

    // ---- Owner ----

    private fun soyElDueno(): Any? {
        val user = signedIn()
        val owners = System.getProperty(OWNERS_SETTING).orEmpty().split(',').map { it.trim().lowercase() }
        if (user.email !in owners) deny("NO_ES_EL_DUENO", Code.PERMISSION_DENIED)
        AuthUsers.setClaims(user, mapOf("dueno" to true))
        return emptyMap<String, Any>()
    }

    private fun crearEmpresa(input: Map<String, Any?>): Any? {
        owner()
        val name = text(input, "nombre")
        val ceoFirst = text(input, "ceoNombre")
        val ceoLast = text(input, "ceoApellido")
        if (name.isBlank() || ceoFirst.isBlank() || ceoLast.isBlank()) deny("NOMBRE_REQUERIDO")
        val logo = input["logo"] as? String
        if (logo != null && logo.length > LOGO_MAX_CHARS) deny("LOGO_GRANDE")
        val companyId = newId()
        CloudStore.set(
            "empresas/$companyId",
            mapOf(
                "nombre" to name.trim(), "logo" to logo, "suscripcion" to "PRUEBA",
                "creadaEn" to Timestamp.now(), "plazoHasta" to now() + TRIAL_MS,
                "limites" to DEFAULT_LIMITS, "frenadaPorUso" to false,
            ),
        )
        val accountId = newId()
        CloudStore.set(
            accountPath(companyId, accountId),
            mapOf(
                "nombre" to ceoFirst.trim(), "apellido" to ceoLast.trim(), "telefono" to "",
                "rol" to UserRole.OWNER.name, "estado" to "PENDIENTE", "protegida" to true,
                "creadaPor" to "dueno", "creadaEn" to Timestamp.now(),
            ),
        )
        audit(companyId, "CUENTA_CREADA", "dueno", accountId)
        return mapOf("codigo" to newCode(companyId, accountId))
    }

    private fun editarEmpresa(input: Map<String, Any?>): Any? {
        owner()
        val companyId = text(input, "empresa")
        if (companyId.isBlank() || CloudStore.read("empresas/$companyId") == null) deny("EMPRESA_NO_ENCONTRADA", Code.NOT_FOUND)
        val changes = LinkedHashMap<String, Any?>()
        if ("nombre" in input) {
            val name = text(input, "nombre")
            if (name.isBlank()) deny("NOMBRE_REQUERIDO")
            changes["nombre"] = name.trim()
        }
        if ("logo" in input) {
            val logo = input["logo"] as? String
            if (logo != null && logo.length > LOGO_MAX_CHARS) deny("LOGO_GRANDE")
            changes["logo"] = logo
        }
        if ("suscripcion" in input) {
            val code = input["suscripcion"] as? String
            if (code !in SUBSCRIPTIONS) deny("SUSCRIPCION_INVALIDA")
            changes["suscripcion"] = code
        }
        if (changes.isEmpty()) deny("DATOS_INVALIDOS", Code.INVALID_ARGUMENT)
        CloudStore.update("empresas/$companyId", changes)
        return emptyMap<String, Any>()
    }

    private fun cargarEjemplo(input: Map<String, Any?>): Any? {
        owner()
        val companyId = text(input, "empresa")
        if (CloudStore.read("empresas/$companyId") == null) deny("EMPRESA_NO_ENCONTRADA", Code.NOT_FOUND)
        if (CloudStore.children("empresas/$companyId/coches").isNotEmpty() ||
            CloudStore.children("empresas/$companyId/viajes").isNotEmpty()
        ) deny("YA_TIENE_COCHES")
        val coaches = (input["coches"] as? List<*>).orEmpty().map { it as? Map<*, *> ?: deny("DATOS_INVALIDOS", Code.INVALID_ARGUMENT) }
        val trips = (input["viajes"] as? List<*>).orEmpty().map { it as? Map<*, *> ?: deny("DATOS_INVALIDOS", Code.INVALID_ARGUMENT) }
        val writes = coaches.map { coach ->
            val id = "${coach["coche"]}@${coach["version"]}"
            CloudStore.Write.Set("empresas/$companyId/coches/$id", stringKeys(coach), merge = false)
        } + trips.map { trip ->
            val id = trip["id"] as? String ?: deny("DATOS_INVALIDOS", Code.INVALID_ARGUMENT)
            CloudStore.Write.Set("empresas/$companyId/viajes/$id", stringKeys(trip) - "id", merge = false)
        }
        CloudStore.write(writes)
        return emptyMap<String, Any>()
    }

    // ---- Codes ----

    private fun mirarCodigo(input: Map<String, Any?>): Any? {
        val (companyId, accountId) = validCode(text(input, "codigo"))
        val company = CloudStore.read("empresas/$companyId").orEmpty()
        val account = CloudStore.read(accountPath(companyId, accountId)).orEmpty()
        return mapOf(
            "empresa" to company["nombre"], "logo" to company["logo"],
            "nombre" to account["nombre"], "apellido" to account["apellido"], "rol" to account["rol"],
        )
    }

    private fun canjearCodigo(input: Map<String, Any?>): Any? {
        val code = text(input, "codigo")
        val (companyId, accountId) = validCode(code)
        val user: StandInUser
        val username: String
        when (input["forma"]) {
            "clave" -> {
                username = AccountUsername.normalize(text(input, "usuario"))
                val password = text(input, "clave")
                if (!AccountUsername.isValid(username)) deny("USUARIO_INVALIDO", Code.INVALID_ARGUMENT)
                if (AccountPassword.isWeak(password)) deny("CLAVE_DEBIL", Code.INVALID_ARGUMENT)
                if (AuthUsers.find(CloudAccounts.emailFor(username)) != null) deny("USUARIO_TOMADO", Code.ALREADY_EXISTS)
                user = AuthUsers.create(CloudAccounts.emailFor(username), password, "password")
            }
            "google" -> {
                user = signedIn()
                if (user.provider != "google.com") deny("FORMA_INVALIDA", Code.INVALID_ARGUMENT)
                if (user.claims["empresa"] != null || user.claims["dueno"] == true) deny("YA_ES_DE_OTRA_EMPRESA")
                username = user.email
            }
            else -> deny("FORMA_INVALIDA", Code.INVALID_ARGUMENT)
        }
        AuthUsers.setClaims(user, mapOf("empresa" to companyId, "cuenta" to accountId))
        CloudStore.write(
            listOf(
                CloudStore.Write.Update(
                    accountPath(companyId, accountId),
                    mapOf("estado" to "ACTIVA", "forma" to input["forma"], "usuario" to username),
                ),
                CloudStore.Write.Set(bindingPath(companyId, accountId), mapOf("uid" to user.uid), merge = false),
                CloudStore.Write.Delete(codePath(code)),
                CloudStore.Write.Delete(codeIndexPath(companyId, accountId)),
            ),
        )
        audit(companyId, "CUENTA_ACTIVADA", accountId, accountId)
        return emptyMap<String, Any>()
    }

    // ---- Accounts of a company ----

    private fun crearCuenta(input: Map<String, Any?>): Any? {
        val (companyId, actor) = member()
        if (!AccountAuthorization.canOpenAccountManagement(actor)) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        if (Rules.stopped(companyId)) deny("ESTADO_INVALIDO")
        val first = text(input, "nombre")
        val last = text(input, "apellido")
        val phone = text(input, "telefono").trim()
        if (first.isBlank() || last.isBlank()) deny("NOMBRE_REQUERIDO", Code.INVALID_ARGUMENT)
        if (phone.isNotEmpty() && phone.count(Char::isDigit) < 6) deny("TELEFONO_INVALIDO", Code.INVALID_ARGUMENT)
        val role = CloudAccounts.roleOf(input["rol"] as? String) ?: deny("ROL_INVALIDO", Code.INVALID_ARGUMENT)
        if (role !in AccountAuthorization.creatableRoles(actor)) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        withinAccountLimit(companyId)
        val accountId = newId()
        CloudStore.set(
            accountPath(companyId, accountId),
            mapOf(
                "nombre" to first.trim(), "apellido" to last.trim(), "telefono" to phone, "rol" to role.name,
                "estado" to "PENDIENTE", "protegida" to false, "creadaPor" to actor.id, "creadaEn" to Timestamp.now(),
            ),
        )
        audit(companyId, "CUENTA_CREADA", actor.id, accountId)
        return mapOf("codigo" to newCode(companyId, accountId))
    }

    private fun recuperarAcceso(input: Map<String, Any?>): Any? {
        val accountId = text(input, "cuenta")
        val companyId: String
        val author: String
        if (signedIn().claims["dueno"] == true) {
            companyId = text(input, "empresa")
            val target = account(companyId, accountId)
            if (target.role != UserRole.OWNER) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
            author = "dueno"
        } else {
            val (company, actor) = member()
            companyId = company
            if (!AccountAuthorization.canManage(actor, account(companyId, accountId))) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
            author = actor.id
        }
        if (CloudStore.read(accountPath(companyId, accountId))?.get("estado") == "BAJA") deny("ESTADO_INVALIDO")
        unbind(companyId, accountId)
        CloudStore.update(accountPath(companyId, accountId), mapOf("estado" to "PENDIENTE"))
        audit(companyId, "ACCESO_RECUPERADO", author, accountId)
        return mapOf("codigo" to newCode(companyId, accountId))
    }

    private fun cambiarEstado(input: Map<String, Any?>): Any? {
        val (companyId, actor) = member()
        val accountId = text(input, "cuenta")
        if (!AccountAuthorization.canManage(actor, account(companyId, accountId))) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        val path = accountPath(companyId, accountId)
        val state = CloudStore.read(path)?.get("estado") as? String
        val action = input["accion"] as? String
        var code: String? = null
        when (action) {
            "BLOQUEAR" -> {
                if (state != "ACTIVA" && state != "PENDIENTE") deny("ESTADO_INVALIDO")
                CloudStore.update(path, mapOf("estado" to "BLOQUEADA"))
            }
            "DESBLOQUEAR" -> {
                if (state != "BLOQUEADA") deny("ESTADO_INVALIDO")
                val active = boundUid(companyId, accountId) != null
                CloudStore.update(path, mapOf("estado" to if (active) "ACTIVA" else "PENDIENTE"))
            }
            "BAJA" -> {
                if (state == "BAJA") deny("ESTADO_INVALIDO")
                unbind(companyId, accountId)
                CloudStore.update(path, mapOf("estado" to "BAJA"))
            }
            "REACTIVAR" -> {
                if (state != "BAJA") deny("ESTADO_INVALIDO")
                withinAccountLimit(companyId)
                CloudStore.update(path, mapOf("estado" to "PENDIENTE"))
                code = newCode(companyId, accountId)
            }
            else -> deny("DATOS_INVALIDOS", Code.INVALID_ARGUMENT)
        }
        audit(companyId, action, actor.id, accountId)
        return if (code == null) emptyMap<String, Any>() else mapOf("codigo" to code)
    }

    private fun cambiarRol(input: Map<String, Any?>): Any? {
        val (companyId, actor) = member()
        val accountId = text(input, "cuenta")
        val role = CloudAccounts.roleOf(input["rol"] as? String) ?: deny("ROL_INVALIDO", Code.INVALID_ARGUMENT)
        if (!AccountAuthorization.canAssignRole(actor, account(companyId, accountId), role)) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        CloudStore.update(accountPath(companyId, accountId), mapOf("rol" to role.name))
        audit(companyId, "ROL_CAMBIADO", actor.id, accountId)
        return emptyMap<String, Any>()
    }

    // ---- Usage ----

    /**
     * Adds what the phone read and wrote, counts coaches, accounts and stored megabytes, and sets
     * the brake when any of reads, writes (day or month) or storage reached its limit; it lifts
     * only when a new day or plan month starts the counts again.
     */
    private fun informarUso(input: Map<String, Any?>): Any? {
        val (companyId, _) = member()
        val reads = (input["lecturas"] as? Number)?.toLong() ?: -1
        val writes = (input["escrituras"] as? Number)?.toLong() ?: -1
        if (reads < 0 || writes < 0) deny("DATOS_INVALIDOS", Code.INVALID_ARGUMENT)
        val now = now()
        val company = CloudStore.read("empresas/$companyId").orEmpty()
        val limits = (company["limites"] as? Map<*, *>).orEmpty()
        val old = CloudStore.read("consumo/$companyId").orEmpty()
        val (from, until) = CompanyUsage.period((company["plazoHasta"] as? Number)?.toLong(), now)
        val samePeriod = (old["desde"] as? Number)?.toLong() == from
        val dayUntil = Instant.ofEpochMilli(now).atOffset(ARGENTINA).toLocalDate().plusDays(1)
            .atStartOfDay().toInstant(ARGENTINA).toEpochMilli()
        val sameDay = (old["diaHasta"] as? Number)?.toLong() == dayUntil
        fun count(key: String, keep: Boolean) = if (keep) (old[key] as? Number)?.toLong() ?: 0L else 0L
        val usage = linkedMapOf<String, Any?>(
            "desde" to from, "hasta" to until, "diaHasta" to dayUntil,
            "lecturas" to count("lecturas", samePeriod) + reads,
            "escrituras" to count("escrituras", samePeriod) + writes,
            "lecturasDia" to count("lecturasDia", sameDay) + reads,
            "escriturasDia" to count("escriturasDia", sameDay) + writes,
            "mb" to FileStore.bytesUnder("empresas/$companyId/") / (1024.0 * 1024.0),
            "coches" to CloudStore.children("empresas/$companyId/coches").count { it.second["retirado"] != true }.toLong(),
            "cuentas" to CloudStore.children("empresas/$companyId/cuentas").count { it.second["estado"] != "BAJA" }.toLong(),
        )
        val reason = listOf("mb", "lecturasDia", "escriturasDia", "lecturas", "escrituras").firstOrNull { key ->
            val limit = (limits[key] as? Number)?.toDouble()
            limit != null && (usage[key] as Number).toDouble() >= limit
        }
        val stoppedUntil = when (reason) {
            null, "mb" -> null
            "lecturasDia", "escriturasDia" -> dayUntil
            else -> until
        }
        usage["frenada"] = reason != null
        usage["motivoFreno"] = reason
        usage["frenadaHasta"] = stoppedUntil
        usage["medidoEn"] = now
        CloudStore.write(
            listOf(
                CloudStore.Write.Set("consumo/$companyId", usage, merge = false),
                CloudStore.Write.Update("empresas/$companyId", mapOf("frenadaPorUso" to (reason != null))),
            ),
        )
        return mapOf("frenada" to (reason != null), "motivo" to reason, "hasta" to stoppedUntil)
    }

    // ---- PC link ----

    private fun aprobarVinculo(input: Map<String, Any?>): Any? {
        val (companyId, actor) = member()
        val path = pcPath(text(input, "id"))
        val link = CloudStore.read(path) ?: deny("VINCULO_NO_EXISTE", Code.NOT_FOUND)
        if (((link["vence"] as? Number)?.toLong() ?: 0L) < now()) deny("VINCULO_VENCIDO")
        CloudStore.write(
            listOf(
                CloudStore.Write.Delete(path),
                CloudStore.Write.Set(
                    "${accountPath(companyId, actor.id)}/sesionesWeb/${newId()}",
                    mapOf("equipo" to link["equipo"], "creada" to Timestamp.now(), "soporte" to false, "vence" to now() + WEB_SESSION_MS),
                    merge = false,
                ),
            ),
        )
        return emptyMap<String, Any>()
    }

    private fun cerrarSesionWeb(input: Map<String, Any?>): Any? {
        val (companyId, actor) = member()
        val path = "${accountPath(companyId, actor.id)}/sesionesWeb/${text(input, "id")}"
        if (CloudStore.read(path) == null) deny("VINCULO_NO_EXISTE", Code.NOT_FOUND)
        CloudStore.delete(path)
        return emptyMap<String, Any>()
    }

    // ---- Helpers ----

    private fun signedIn(): StandInUser {
        // The caller is whoever is signed in on this process's FirebaseAuth at the moment of the
        // call. A deployed callable instead learns its caller from the ID token sent with the
        // request.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        return uid?.let(AuthUsers::byUid) ?: deny("NO_AUTORIZADO", Code.UNAUTHENTICATED)
    }

    /** The caller is a platform owner (by the claims of the token it sent). */
    private fun owner() {
        signedIn()
        if (FirebaseAuth.getInstance().currentUser?.claimsInToken?.get("dueno") != true) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
    }

    /** The caller's company and account, which must be active and bound to the caller. */
    private fun member(): Pair<String, AccountRecord> {
        val user = signedIn()
        val claims = FirebaseAuth.getInstance().currentUser?.claimsInToken.orEmpty()
        val companyId = claims["empresa"] as? String ?: deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        val accountId = claims["cuenta"] as? String ?: deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        if (boundUid(companyId, accountId) != user.uid) deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        val actor = account(companyId, accountId)
        if (CloudStore.read(accountPath(companyId, accountId))?.get("estado") != "ACTIVA") deny("NO_AUTORIZADO", Code.PERMISSION_DENIED)
        return companyId to actor
    }

    private fun account(companyId: String, accountId: String): AccountRecord {
        val doc = CloudStore.read(accountPath(companyId, accountId)) ?: deny("CUENTA_NO_ENCONTRADA", Code.NOT_FOUND)
        return CloudAccounts.accountOf(
            CloudAccountData(
                id = accountId,
                firstName = doc["nombre"] as? String ?: "",
                lastName = doc["apellido"] as? String ?: "",
                phone = doc["telefono"] as? String ?: "",
                role = doc["rol"] as? String,
                state = doc["estado"] as? String,
                signInMethod = doc["forma"] as? String,
                username = doc["usuario"] as? String,
                isProtected = doc["protegida"] == true,
                createdBy = doc["creadaPor"] as? String ?: "",
            ),
        ) ?: deny("CUENTA_NO_ENCONTRADA", Code.NOT_FOUND)
    }

    private fun withinAccountLimit(companyId: String) {
        val limit = ((CloudStore.read("empresas/$companyId")?.get("limites") as? Map<*, *>)?.get("cuentas") as? Number)?.toLong()
        val used = CloudStore.children("empresas/$companyId/cuentas").count { it.second["estado"] != "BAJA" }
        if (limit != null && used >= limit) deny("LIMITE_CUENTAS", Code.RESOURCE_EXHAUSTED)
    }

    /** The account's sign-in ends: its user loses the claims (a password user is removed) and the binding goes. */
    private fun unbind(companyId: String, accountId: String) {
        boundUid(companyId, accountId)?.let(AuthUsers::byUid)?.let { user ->
            if (user.provider == "password") AuthUsers.remove(user) else AuthUsers.setClaims(user, emptyMap())
        }
        CloudStore.read(codeIndexPath(companyId, accountId))?.get("codigo")?.let { CloudStore.delete(codePath(it as String)) }
        CloudStore.delete(bindingPath(companyId, accountId))
    }

    /** A one-time code for the account, valid 24 hours; any earlier code of the account stops working. */
    private fun newCode(companyId: String, accountId: String): String {
        val code = (1..8).map { CODE_LETTERS[random.nextInt(CODE_LETTERS.length)] }.joinToString("")
        val writes = mutableListOf<CloudStore.Write>()
        CloudStore.read(codeIndexPath(companyId, accountId))?.get("codigo")?.let { writes += CloudStore.Write.Delete(codePath(it as String)) }
        writes += CloudStore.Write.Set(codePath(code), mapOf("empresa" to companyId, "cuenta" to accountId, "vence" to now() + CODE_TTL_MS), merge = false)
        writes += CloudStore.Write.Set(codeIndexPath(companyId, accountId), mapOf("codigo" to code), merge = false)
        CloudStore.write(writes)
        return code.chunked(4).joinToString("-")
    }

    private fun validCode(raw: String): Pair<String, String> {
        val code = CloudStore.read(codePath(raw)) ?: deny("CODIGO_INVALIDO", Code.NOT_FOUND)
        if (((code["vence"] as? Number)?.toLong() ?: 0L) < now()) deny("CODIGO_INVALIDO", Code.NOT_FOUND)
        val companyId = code["empresa"] as String
        val accountId = code["cuenta"] as String
        if (CloudStore.read(accountPath(companyId, accountId))?.get("estado") != "PENDIENTE") deny("CODIGO_INVALIDO", Code.NOT_FOUND)
        return companyId to accountId
    }

    private fun audit(companyId: String, action: String, author: String, accountId: String) {
        CloudStore.set(
            "empresas/$companyId/auditoriaCuentas/${newId()}",
            mapOf("accion" to action, "autor" to author, "cuenta" to accountId, "en" to Timestamp.now()),
        )
    }

    private fun accountPath(companyId: String, accountId: String) = "empresas/$companyId/cuentas/$accountId"

    // The backend's own records, which the rules never let the app read.
    private fun bindingPath(companyId: String, accountId: String) = "_vinculadas/${companyId}_$accountId"
    private fun codeIndexPath(companyId: String, accountId: String) = "_codigosPorCuenta/${companyId}_$accountId"
    private fun codePath(code: String) = "_codigos/" + code.uppercase().filter { it.isLetterOrDigit() }.ifEmpty { "-" }
    private fun pcPath(id: String) = "_pcPendientes/" + id.filter { it.isLetterOrDigit() }.ifEmpty { "-" }

    private fun text(input: Map<String, Any?>, key: String) = input[key] as? String ?: ""

    @Suppress("UNCHECKED_CAST")
    private fun stringKeys(map: Map<*, *>) = map.mapKeys { it.key.toString() } as Map<String, Any?>

    private fun newId() = (1..20).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")

    private fun now() = System.currentTimeMillis()

    private fun deny(reason: String, code: Code = Code.FAILED_PRECONDITION): Nothing =
        throw FirebaseFunctionsException(reason, code, mapOf("motivo" to reason))

    private const val ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private const val CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
}
