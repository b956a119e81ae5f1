package com.belrator.app.cloud

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SnapshotMetadata
import java.util.concurrent.atomic.AtomicLong

/**
 * Contador de lecturas y escrituras en la nube que lleva la propia app.
 *
 * Es una estimación: se cuenta lo que la app pide.
 */
object UsageMeter {

    private val reads = AtomicLong()
    private val writes = AtomicLong()

    fun read(count: Int = 1) {
        // Zero or negative counts are ignored, so only take lowers the counters.
        if (count > 0) reads.addAndGet(count.toLong())
    }

    fun wrote(count: Int = 1) {
        if (count > 0) writes.addAndGet(count.toLong())
    }

    /**
     * Carga de una consulta: cuenta un acceso por cada cambio de documento.
     */
    fun read(snapshot: QuerySnapshot) {
        // Lo servido desde el caché o con escrituras pendientes no se cuenta.
        if (fromServer(snapshot.metadata)) read(snapshot.documentChanges.size)
    }

    /** Lectura de un documento suelto: cuenta uno. */
    fun read(snapshot: DocumentSnapshot) {
        if (fromServer(snapshot.metadata)) read(1)
    }

    /**
     * Solo vale lo que ha respondido el servidor: ni lo servido desde el
     * caché ni lo que aún tiene escrituras pendientes.
     */
    private fun fromServer(metadata: SnapshotMetadata): Boolean =
        !metadata.isFromCache && !metadata.hasPendingWrites()

    /**
     * Cuánto puede tomarse de cada contador en una sola medición.
     */
    const val MAX_PER_REPORT = 50_000L

    /**
     * Toma lo acumulado de lecturas y escrituras, hasta el tope, y lo
     * descuenta de los contadores.
     */
    fun take(): Pair<Long, Long> = takeUpTo(reads) to takeUpTo(writes)

    /**
     * Devuelve a los contadores lo que se había tomado.
     */
    fun giveBack(taken: Pair<Long, Long>) {
        // Adds on top of whatever was counted since the take, so nothing recorded in the meantime
        // is overwritten.
        reads.addAndGet(taken.first)
        writes.addAndGet(taken.second)
    }

    /** Lo acumulado todavía sin tomar. */
    fun getPending(): Pair<Long, Long> = reads.get() to writes.get()

    /**
     * With 120,000 pending, this returns 50,000 and leaves 70,000 for the next take.
     */
    private fun takeUpTo(counter: AtomicLong): Long {
        while (true) {
            val current = counter.get()
            // Cogemos hasta el tope y dejamos el resto en el contador.
            val capped = minOf(current, MAX_PER_REPORT)
            // If another thread changes the counter between get and compareAndSet, the set fails
            // and the loop retries, so no concurrent count is lost.
            if (counter.compareAndSet(current, current - capped)) return capped
        }
    }
}
