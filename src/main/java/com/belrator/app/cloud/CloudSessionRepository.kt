package com.belrator.app.cloud

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.Timestamp
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.belrator.app.accounts.AccountPassword
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The cloud session: who is signed in and what they see.
 *
 * What a member sees arrives live through two listeners - the
 * company document and its accounts - plus the usage document
 * while [watchUsage] is on.
 *
 * Denials never carry technical text: [call] and [guarded] turn
 * them into fixed [CloudDenial]s.
 */
class CloudSessionRepository(
    private val scope: CoroutineScope,
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance(CloudConnection.REGION),
    /** The on-device seal, may be null. Without it there is no
     *  start without a connection; everything else still works. */
    private val sealMemory: SealMemory? = null,
) {
    private val state = MutableStateFlow<CloudSession>(CloudSession.Starting)
    val session: StateFlow<CloudSession> = state

    /** While a claim is mid-flight the auth listener must not
     *  evaluate the briefly company-less token. Set by
     *  [redeemWithGoogle]; cleared there and by [signOut]. */
    internal var holding = false

    private var started = false
    /** The notice [signOut] closed with, kept for the evaluation
     *  its auth change triggers; cleared once someone signs in. */
    private var closingNotice: String? = null
    private val listeners = mutableListOf<ListenerRegistration>()
    /**
     * The company whose usage document is watched; null when none.
     */
    private var usageCompany: String? = null

    /** Keeps a held offline session honest: while no connection is
     *  available nothing can renew the seal token, but the moment
     *  it is back the claims must be read for real - the company
     *  may have blocked or renamed the person while there was no
     *  internet. */
    private var renewal: Job? = null

    private var usageListener: ListenerRegistration? = null

    /**
     * Begins watching the session. Idempotent.
     */
    fun start() {
        if (started) return
        started = true
        auth.addAuthStateListener {
            // holding is read when the coroutine runs, not when the auth change fired.
            scope.launch {
                if (!holding) evaluate()
            }
        }
    }

    /**
     * Works out where the signed-in person stands. With a
     * connection the claims are read fresh; without one a
     * remembered seal opens the member view and a renewal waits
     * for the connection.
     */
    private suspend fun evaluate(sessionEndedNotice: String? = null) {
        // Every evaluation starts from nothing, so listeners from an earlier member never pile up.
        detach()
        val user = auth.currentUser
        if (user == null) {
            state.value = CloudSession.SignedOut(sessionEndedNotice ?: closingNotice)
            return
        }
        closingNotice = null
        val token: GetTokenResult
        try {
            token = user.getIdToken(false).await()
        } catch (e: FirebaseNetworkException) {
            // No connection: a remembered seal keeps the session
            // open until the claims can be read again.
            val remembered = sealMemory?.recall(user.uid)
            if (remembered == null) {
                state.value = CloudSession.SignedOut(CloudMessages.text(CloudDenial.NO_CONNECTION))
            } else {
                attachMember(remembered.companyId, remembered.accountId)
                renewWhenOnline(user.uid, remembered)
            }
            return
        } catch (e: Exception) {
            // Other failures show the no-connection notice but leave the Firebase user signed in
            // and the seal kept.
            state.value = CloudSession.SignedOut(CloudMessages.text(CloudDenial.NO_CONNECTION))
            return
        }
        val claims = token.claims
        // A claim that is not a String counts as missing.
        val companyId = claims["empresa"] as? String
        val accountId = claims["cuenta"] as? String
        when {
            // Checked before the company claims: an owner token that also carries a company still
            // opens the owner view.
            claims["dueno"] == true -> {
                state.value = CloudSession.Owner(user.email.orEmpty())
            }
            companyId != null && accountId != null -> {
                // A member comes back from a working connection:
                // remember the seal for the day it will not work.
                sealMemory?.remember(user.uid, RememberedSeal(companyId, accountId))
                attachMember(companyId, accountId)
            }
            // A Google account without company claims may be the
            // owner's: ask the server.
            token.signInProvider == "google.com" -> {
                when (call("soyElDueno", emptyMap())) {
                    is CloudResult.Done -> {
                        // The new claims arrive with a refreshed
                        // token: fetch it and read again.
                        val refreshed = guarded(CloudDenial.NO_CONNECTION) {
                            user.getIdToken(true).await()
                        }
                        if (refreshed is CloudResult.Done) evaluate()
                        else state.value = CloudSession.SignedOut(
                            CloudMessages.text(CloudDenial.NO_CONNECTION),
                        )
                    }
                    else -> state.value = CloudSession.WithoutCompany(user.email.orEmpty())
                }
            }
            else -> signOut()
        }
    }

    /**
     * The member view, kept live: two listeners, the company
     * document and its accounts. Usage is watched apart, by
     * [watchUsage].
     */
    private fun attachMember(companyId: String, accountId: String) {
        // Set before the listeners attach: their callbacks only update a Member state and would
        // drop snapshots otherwise.
        state.value = CloudSession.Member(companyId, accountId)
        listeners += db.document("empresas/$companyId")
            .addSnapshotListener { snapshot, error ->
                if (error != null) { lost(error); return@addSnapshotListener }
                // Every snapshot counts toward the company's usage.
                snapshot?.let(UsageMeter::read)
                val member = state.value as? CloudSession.Member ?: return@addSnapshotListener
                // copy keeps what the accounts listener and the usage watch already filled in.
                state.value = member.copy(
                    companyName = snapshot?.getString("nombre").orEmpty(),
                    logoBase64 = snapshot?.getString("logo"),
                    subscription = snapshot?.getString("suscripcion"),
                    limits = CompanyUsage.limitsOf(CloudFields.map(snapshot?.get("limites"))),
                    stoppedByUsage = snapshot?.getBoolean("frenadaPorUso") == true,
                    paymentDueMillis = (snapshot?.get("plazoHasta") as? Number)?.toLong(),
                )
            }
        listeners += db.collection("empresas/$companyId/cuentas")
            .addSnapshotListener { snapshot, error ->
                if (error != null) { lost(error); return@addSnapshotListener }
                snapshot?.let(UsageMeter::read)
                val member = state.value as? CloudSession.Member ?: return@addSnapshotListener
                state.value = member.copy(
                    accounts = CloudAccounts.accountsOf(
                        snapshot?.documents.orEmpty().map { accountData(it) },
                    ),
                    accountsLoaded = true,
                )
            }
    }

    /**
     * Waits for the connection to come back, then reads the claims
     * for real: anything that is not exactly what was remembered
     * ends the session and the next evaluation decides where the
     * person really stands.
     */
    private fun renewWhenOnline(uid: String, remembered: RememberedSeal) {
        renewal?.cancel()
        renewal = scope.launch {
            while (true) {
                delay(RENEW_RETRY_MS)
                // The session moved on since: nothing left to watch.
                val current = state.value as? CloudSession.Member ?: return@launch
                // A different company or account than the remembered one means this watch is
                // stale.
                if (current.companyId != remembered.companyId ||
                    current.accountId != remembered.accountId
                ) return@launch
                // A different person signed in meanwhile: this
                // watch belongs to a session nobody is in anymore.
                val user = auth.currentUser?.takeIf { it.uid == uid } ?: return@launch
                try {
                    val claims = user.getIdToken(false).await().claims
                    if (claims["empresa"] != remembered.companyId ||
                        claims["cuenta"] != remembered.accountId
                    ) {
                        // Cleared first so the detach inside evaluate does not cancel this job;
                        // evaluate runs in its own coroutine, apart from this loop.
                        renewal = null
                        scope.launch { evaluate() }
                    }
                    // One successful read ends the watch, whether the claims matched or not.
                    return@launch
                } catch (e: CancellationException) {
                    // Without this rethrow the catch below would swallow the cancel sent by detach
                    // and the loop would keep polling.
                    throw e
                } catch (e: Exception) {
                    // Still no connection - the next lap waits again.
                }
            }
        }
    }

    /**
     * A listener denied permission means the account lost its
     * place - blocked, removed or given a new code: the session
     * ends with [SESSION_ENDED].
     */
    private fun lost(error: FirebaseFirestoreException) {
        // Only lost permission ends the session; other errors leave the state as it was.
        if (error.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) return
        scope.launch { signOut(SESSION_ENDED) }
    }

    /** Watches the company's usage document while [enabled]. */
    fun watchUsage(enabled: Boolean) {
        val member = state.value as? CloudSession.Member
        val target = if (enabled) member?.companyId else null
        // Same target as now: already watching, or already off.
        if (target == usageCompany) return
        stopWatchingUsage()
        // Disabled or not a member: after stopping, nothing is watched.
        target ?: return
        usageCompany = target
        usageListener = db.document("consumo/$target")
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null) return@addSnapshotListener
                UsageMeter.read(snapshot)
                val current = state.value as? CloudSession.Member ?: return@addSnapshotListener
                // A snapshot for a company the person left must not reach this state.
                if (current.companyId != target) return@addSnapshotListener
                // A document that does not exist reads as nothing.
                val numbers = snapshot.data
                    ?.let(CompanyUsage::numbersOf)
                    ?: UsageNumbers()
                state.value = current.copy(usage = numbers)
            }
    }

    private fun stopWatchingUsage() {
        usageListener?.remove()
        usageListener = null
        usageCompany = null
    }

    /**
     * Reports to the server what the client has read and written
     * since the last report. The answer carries the brake as it
     * stands.
     *
     * [force] sends the report even with nothing measured.
     */
    fun reportUsage(force: Boolean = false) {
        val member = state.value as? CloudSession.Member ?: return
        // take empties the meter; with (0, 0) and no force nothing is sent, so nothing is lost.
        val counts = UsageMeter.take()
        if (!force && counts.first == 0L && counts.second == 0L) return
        scope.launch {
            val result = call(
                "informarUso",
                mapOf(
                    "lecturas" to counts.first,
                    "escrituras" to counts.second,
                ),
            )
            // A report that did not get through does not count as
            // reported: the reads stay for the next one.
            if (result !is CloudResult.Done) {
                // The pair goes back so the next report sends these counts as well.
                UsageMeter.giveBack(counts)
                return@launch
            }
            // A report answering for a company the person already
            // left must not move another screen's brake.
            val current = state.value as? CloudSession.Member ?: return@launch
            // Same check after the call returns, since the session may have changed while it was
            // in flight.
            if (current.companyId != member.companyId) return@launch
            state.value = current.copy(
                lastReport = UsageReport(
                    stopped = result.value["frenada"] == true,
                    reason = result.value["motivo"] as? String,
                    untilMillis = (result.value["hasta"] as? Number)?.toLong(),
                ),
            )
        }
    }

    private fun detach() {
        stopWatchingUsage()
        renewal?.cancel()
        renewal = null
        listeners.forEach { it.remove() }
        listeners.clear()
    }

    /**
     * Closes the session and forgets the remembered seal.
     * [notice] is the reading on the screen the person comes back
     * to.
     */
    fun signOut(notice: String? = null) {
        // Cleared so the auth change that signOut causes is evaluated.
        holding = false
        closingNotice = notice
        detach()
        // Forgotten before signing out so a later start without connection cannot reopen the
        // member view.
        sealMemory?.forget()
        auth.signOut()
        state.value = CloudSession.SignedOut(notice)
    }

    suspend fun signInWithPassword(username: String, password: String): CloudResult<Unit> =
        // Blanks never leave the device.
        if (username.isBlank() || password.isEmpty()) {
            CloudResult.Denied(CloudDenial.WRONG_CREDENTIALS)
        } else {
            guarded(CloudDenial.WRONG_CREDENTIALS) {
                auth.signInWithEmailAndPassword(CloudAccounts.emailFor(username), password).await()
            }
        }

    suspend fun signInWithGoogle(idToken: String): CloudResult<Unit> =
        guarded(CloudDenial.GOOGLE_FAILED) {
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            auth.signInWithCredential(credential).await()
        }

    // Claim codes.
    // ---------------------------------------------------------

    /** What [code] would grant - or the reason it is denied. */
    suspend fun lookUpCode(code: String): CloudResult<CodePreview> =
        when (val result = call("mirarCodigo", mapOf("codigo" to code))) {
            is CloudResult.Done -> CloudResult.Done(CodePreviews.of(result.value))
            is CloudResult.Denied -> result
        }

    /** The username/password claim: redeem, then sign in. */
    suspend fun redeemWithPassword(
        code: String,
        username: String,
        password: String,
        confirmation: String,
    ): CloudResult<Unit> {
        // The mismatch is reported before weakness.
        if (password != confirmation) return CloudResult.Denied(CloudDenial.PASSWORD_MISMATCH)
        if (AccountPassword.isWeak(password)) return CloudResult.Denied(CloudDenial.PASSWORD_WEAK)
        val redeemed = call(
            "canjearCodigo",
            mapOf(
                "codigo" to code,
                "forma" to "clave",
                "usuario" to username,
                "clave" to password,
            ),
        )
        // A refused redemption returns without trying to sign in.
        if (redeemed is CloudResult.Denied) return redeemed
        // Redeemed: sign in with the new credentials.
        return signInWithPassword(username, password)
    }

    /**
     * The Google claim: signs in with [idToken] when given,
     * redeems [code] for the signed-in account and refreshes the
     * token so the new claims count. [holding] keeps the auth
     * listener quiet meanwhile; the session is evaluated again at
     * the end, whatever happened.
     */
    suspend fun redeemWithGoogle(code: String, idToken: String?): CloudResult<Unit> {
        // Set before the Google sign-in, not after it: that sign-in fires the auth listener while
        // the token still has no company claims.
        holding = true
        try {
            if (idToken != null) {
                val bound = signInWithGoogle(idToken)
                // Returning here still runs the finally block below.
                if (bound is CloudResult.Denied) return bound
            }
            val redeemed = call(
                "canjearCodigo",
                mapOf(
                    "codigo" to code,
                    "forma" to "google",
                ),
            )
            if (redeemed is CloudResult.Denied) return redeemed
            // The renewed token decides where the member arrives.
            guarded(CloudDenial.NO_CONNECTION) {
                auth.currentUser?.getIdToken(true)?.await()
            }
            return CloudResult.Done(Unit)
        } finally {
            holding = false
            // Runs on every exit, including the early returns on denial above, and only after
            // holding is cleared, so the listener and this evaluation agree.
            evaluate()
        }
    }

    // Shared helpers: every call to the server and every auth
    // step turn their failures into fixed [CloudDenial]s here.
    // ---------------------------------------------------------

    /**
     * Changes the signed-in account's password after confirming
     * the current one.
     */
    suspend fun changeOwnPassword(
        username: String,
        current: String,
        password: String,
        confirmation: String,
    ): CloudResult<Unit> {
        if (password != confirmation) return CloudResult.Denied(CloudDenial.PASSWORD_MISMATCH)
        if (AccountPassword.isWeak(password)) return CloudResult.Denied(CloudDenial.PASSWORD_WEAK)
        val user = auth.currentUser ?: return CloudResult.Denied(CloudDenial.NOT_AUTHORIZED)
        return guarded(CloudDenial.WRONG_CREDENTIALS) {
            // Confirm the current password before setting the new one.
            val credential = EmailAuthProvider.getCredential(
                CloudAccounts.emailFor(username), current,
            )
            // The current password is confirmed first; a wrong one raises an auth error and reads
            // as WRONG_CREDENTIALS.
            user.reauthenticate(credential).await()
            user.updatePassword(password).await()
        }
    }

    /**
     * Runs [block] and turns every exception into the fixed
     * result: a rejected credential is told apart from having no
     * connection, and both apart from anything else - which never
     * becomes technical text on screen.
     * [onAuthError] names what a rejection of THIS step means.
     */
    private suspend fun guarded(onAuthError: CloudDenial, block: suspend () -> Unit): CloudResult<Unit> =
        try {
            CloudResult.Done(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: FirebaseAuthException) {
            // Wrong password or missing user: the same closed
            // door, named by the step.
            CloudResult.Denied(onAuthError)
        } catch (e: FirebaseException) {
            // Reached only by Firebase errors that are not auth errors; FirebaseAuthException is a
            // FirebaseException, so it has to be caught first.
            CloudResult.Denied(CloudDenial.NO_CONNECTION)
        } catch (e: IOException) {
            CloudResult.Denied(CloudDenial.NO_CONNECTION)
        } catch (e: Exception) {
            CloudResult.Denied(CloudDenial.UNKNOWN)
        }

    /**
     * Calls the cloud function [name] with [data] and turns every
     * failure into a fixed [CloudDenial]: the reason the function
     * names, or no connection, or unknown.
     */
    suspend fun call(name: String, data: Map<String, Any?>): CloudResult<Map<*, *>> =
        try {
            val result = functions.getHttpsCallable(name).call(data).await()
            // A result that is not a map reads as an empty map.
            CloudResult.Done(result.data as? Map<*, *> ?: emptyMap<Any, Any>())
        } catch (e: FirebaseFunctionsException) {
            // The reason the function gave, if any, names the denial.
            val motivo = (e.details as? Map<*, *>)?.get("motivo") as? String
            CloudResult.Denied(
                when {
                    // A reason named by the function wins over the error code.
                    motivo != null -> CloudDenial.fromCode(motivo)
                    e.code == FirebaseFunctionsException.Code.UNAVAILABLE ->
                        CloudDenial.NO_CONNECTION
                    else -> CloudDenial.UNKNOWN
                },
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: FirebaseException) {
            // FirebaseFunctionsException is a FirebaseException too, so the order of these catches
            // matters.
            CloudResult.Denied(CloudDenial.NO_CONNECTION)
        } catch (e: IOException) {
            CloudResult.Denied(CloudDenial.NO_CONNECTION)
        } catch (e: Exception) {
            CloudResult.Denied(CloudDenial.UNKNOWN)
        }

    companion object {
        /**
         * How often an offline session asks whether the connection
         * is back.
         */
        private const val RENEW_RETRY_MS = 30_000L

        /** Shown when a listener loses permission and the session
         *  ends. */
        const val SESSION_ENDED =
            "Tu sesión se cerró: tu cuenta fue bloqueada, dada de baja" +
                " o te dieron un código nuevo. Si no sabés por qué, " +
                "preguntale a quien maneja las cuentas de tu empresa."

        /** Reads one account document to its record. */
        internal fun accountData(document: DocumentSnapshot): CloudAccountData =
            CloudAccountData(
                id = document.id,
                firstName = document.getString("nombre").orEmpty(),
                lastName = document.getString("apellido").orEmpty(),
                phone = document.getString("telefono").orEmpty(),
                role = document.getString("rol"),
                state = document.getString("estado"),
                signInMethod = document.getString("forma"),
                username = document.getString("usuario"),
                isProtected = document.getBoolean("protegida") == true,
                createdBy = document.getString("creadaPor").orEmpty(),
                // A missing date reads as zero.
                createdAtMillis = (document.get("creadaEn") as? Timestamp)
                    ?.toDate()?.time ?: 0L,
            )
    }
}
