/*
 * Keeps live lists of the platform's companies and of one company's accounts from Firestore
 * snapshot listeners, and sends every change as a named callable through session.call. Each
 * listener maps the snapshot's documents and passes the resulting list to onChange. On a listener
 * error it calls onError instead and skips that event. The returned ListenerRegistration is what
 * stops a listener. Company edits share the editarEmpresa callable through edit, which reduces a
 * successful reply to Unit.
 */
package com.belrator.app.cloud

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.belrator.app.accounts.AccountRecord
import com.belrator.app.fleet.CoachRegistry
import com.belrator.app.trips.TripCatalog

/**
 * Las empresas de la plataforma. Las lecturas salen directas de
 * Firestore; las escrituras pasan siempre por los callables de la
 * sesión.
 */
class PlatformRepository(
    private val session: CloudSessionRepository,
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {

    /** Escucha en tiempo real todas las empresas. */
    fun listenCompanies(
        onChange: (List<PlatformCompany>) -> Unit,
        onError: () -> Unit
    ): ListenerRegistration =
        db.collection("empresas").addSnapshotListener { snapshot, error ->
            if (error != null) {
                // An errored event ends here, so onChange is not called for it and the last list
                // delivered stays in place.
                onError()
                return@addSnapshotListener
            }
            // A null snapshot becomes an empty list, so onChange still gets a result, namely
            // whatever sorting an empty list yields.
            val companies = snapshot?.documents.orEmpty().map(::companyOf)
            onChange(PlatformCompanies.sorted(companies))
        }

    /** Escucha en tiempo real las cuentas de una empresa. */
    fun listenAccounts(
        companyId: String,
        onChange: (List<AccountRecord>) -> Unit,
        onError: () -> Unit
    ): ListenerRegistration =
        db.collection("empresas/$companyId/cuentas").addSnapshotListener { snapshot, error ->
            if (error != null) {
                onError()
                return@addSnapshotListener
            }
            // Account documents are decoded by the session repository's companion, so accounts
            // read here and there share one mapping.
            val accounts = snapshot?.documents.orEmpty().map(CloudSessionRepository.Companion::accountData)
            onChange(CloudAccounts.accountsOf(accounts))
        }

    suspend fun createCompany(
        name: String,
        logoBase64: String?,
        ceoFirstName: String,
        ceoLastName: String
    ): CloudResult<String> =
        session.call(
            "crearEmpresa",
            mapOf(
                "nombre" to name,
                "logo" to logoBase64,
                "ceoNombre" to ceoFirstName,
                "ceoApellido" to ceoLastName
            )
        ).codeOrDenial()

    suspend fun rename(companyId: String, name: String): CloudResult<Unit> =
        edit(mapOf("empresa" to companyId, "nombre" to name))

    /**
     * A null logo is still sent, as an explicit "logo" entry with a null value.
     */
    suspend fun changeLogo(companyId: String, logoBase64: String?): CloudResult<Unit> =
        edit(mapOf("empresa" to companyId, "logo" to logoBase64))

    /**
     * The subscription goes out as its code, the same string CompanySubscription.fromCode reads
     * back in companyOf.
     */
    suspend fun changeSubscription(
        companyId: String,
        subscription: CompanySubscription
    ): CloudResult<Unit> =
        edit(mapOf("empresa" to companyId, "suscripcion" to subscription.code))

    /** Devuelve el código que entrega el callable o el motivo del rechazo. */
    suspend fun recoverCeo(companyId: String, accountId: String): CloudResult<String> =
        session.call(
            "recuperarAcceso",
            mapOf("empresa" to companyId, "cuenta" to accountId)
        ).codeOrDenial()

    /**
     * Carga un ejemplo en la empresa: la flota de ejemplo como coches y
     * el catálogo simulado de trayectos como viajes, en una sola
     * petición.
     */
    suspend fun loadExample(companyId: String): CloudResult<Unit> {
        // Both lists are encoded locally, so the whole example travels as the payload of one
        // cargarEjemplo call.
        val coaches = CoachRegistry.belraTorFleet().map(CloudFleet::encode)
        // Map plus a pair replaces an existing key, so the trip's own id wins over any "id" that
        // encode may have produced.
        val trips = TripCatalog.simulated.map { CloudTrips.encode(it) + ("id" to it.id) }
        return when (
            val result = session.call(
                "cargarEjemplo",
                mapOf(
                    "empresa" to companyId,
                    "coches" to coaches,
                    "viajes" to trips
                )
            )
        ) {
            is CloudResult.Done -> CloudResult.Done(Unit)
            is CloudResult.Denied -> result
        }
    }

    /**
     * Shared by rename, changeLogo and changeSubscription. A Done payload is dropped, while a
     * Denied is returned unchanged.
     */
    private suspend fun edit(data: Map<String, Any?>): CloudResult<Unit> =
        when (val result = session.call("editarEmpresa", data)) {
            is CloudResult.Done -> CloudResult.Done(Unit)
            is CloudResult.Denied -> result
        }

    /**
     * A missing name becomes an empty string, and a missing or non-Timestamp creadaEn becomes 0,
     * the same as the data class default.
     */
    private fun companyOf(doc: DocumentSnapshot): PlatformCompany =
        PlatformCompany(
            id = doc.id,
            name = doc.getString("nombre").orEmpty(),
            subscription = CompanySubscription.fromCode(doc.getString("suscripcion")),
            logoBase64 = doc.getString("logo"),
            createdAtMillis = (doc.get("creadaEn") as? Timestamp)?.toDate()?.time ?: 0L
        )
}
