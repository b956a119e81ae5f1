/*
 * Converts a trip's money records (payments, expenses, expense reviews, parcels, cash handovers,
 * seat closures and settlement submissions) to and from string-keyed maps, with one encode/decode
 * pair for each type. Encoders write each field under a fixed Spanish key and store enums by their
 * `name`. Decoders read the same keys back through CloudFields and CloudSeats. The record id and
 * tripId are not written into the map, so the caller must pass them to the decoder. Any key
 * renamed on one side of a pair must be renamed on the other, or stored documents stop decoding.
 */
package com.belrator.app.cloud

import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashHandoverStatus
import com.belrator.app.cash.CashMovementKind
import com.belrator.app.expenses.ExpenseConcept
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseVerdict
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.ParcelKind
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentConcept
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentStatus
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.SettlementSubmission
import com.belrator.app.seatmap.PaymentMethod

/**
 * Codifica y decodifica los documentos de dinero de un viaje en la nube: cobros, gastos y sus
 * revisiones, bultos, caja, cierres de casillero y rendiciones.
 *
 * Los decodificadores devuelven null si falta un campo obligatorio o su valor no es conocido.
 */
object CloudMoney {
  /**
   * Collection names, one per record type. The "cobros" string also appears as a field name inside
   * closure documents, where it holds payment ids, so the two uses are unrelated.
   */
  const val PAYMENTS = "cobros"
  const val PARCELS = "bultos"
  const val EXPENSES = "gastos"
  const val EXPENSE_REVIEWS = "revisionesGastos"
  const val CASH = "caja"
  const val CLOSURES = "cierres"
  const val SUBMISSIONS = "rendiciones"

  /**
   * The seat key is split into a document id and an internal number so that decodePayment can
   * rebuild it with CloudSeats.keyOf. Nullable fields are put even when null, so their keys exist
   * with null values, while movedFrom adds "trasladoDe" only when it is given.
   */
  fun encodePayment(record: PaymentRecord, movedFrom: String? = null): Map<String, Any?> = buildMap {
    put("casillero", CloudSeats.documentId(record.seatKey))
    put("interno", record.seatKey.internalNumber)
    put("importe", record.amount)
    put("forma", record.method.name)
    put("estado", record.status.name)
    put("concepto", record.concept.name)
    put("referencia", record.reference)
    put("registradoPor", record.registeredByAccountId)
    put("resueltoPor", record.resolvedByAccountId)
    put("anulaA", record.reversalOfPaymentId)
    put("motivo", record.voidReason)
    put("comprobante", record.receiptId)
    put("en", record.atMillis)
    if (movedFrom != null) put("trasladoDe", movedFrom)
  }

  /**
   * Returns null when the seat key cannot be rebuilt or when "forma" or "estado" holds no known
   * enum name. A missing or unknown "concepto" falls back to COBRO instead of failing, and
   * "trasladoDe" is never read.
   */
  fun decodePayment(tripId: String, id: String, data: Map<String, Any?>): PaymentRecord? {
    val key = CloudSeats.keyOf(
      CloudFields.string(data, "casillero"), CloudFields.string(data, "interno"),
    ) ?: return null
    // The match is an exact comparison with each entry's name, so a missing value, a non-string
    // value or one that differs only in letter case finds no entry and the whole record is
    // dropped.
    val method = PaymentMethod.entries.firstOrNull { it.name == data["forma"] } ?: return null
    val status = PaymentStatus.entries.firstOrNull { it.name == data["estado"] } ?: return null
    return PaymentRecord(
      id = id,
      tripId = tripId,
      seatKey = key,
      amount = CloudFields.long(data, "importe"),
      method = method,
      status = status,
      concept = PaymentConcept.entries.firstOrNull { it.name == data["concepto"] } ?: PaymentConcept.COBRO,
      reference = CloudFields.string(data, "referencia"),
      registeredByAccountId = CloudFields.string(data, "registradoPor"),
      resolvedByAccountId = CloudFields.string(data, "resueltoPor"),
      reversalOfPaymentId = CloudFields.string(data, "anulaA"),
      voidReason = CloudFields.string(data, "motivo"),
      receiptId = CloudFields.string(data, "comprobante"),
      atMillis = CloudFields.long(data, "en"),
    )
  }

  /**
   * Expenses carry no seat, so there is no seat key to encode. Concept and method are written by
   * name, and decodeExpense requires both of them.
   */
  fun encodeExpense(expense: TripExpense): Map<String, Any?> = buildMap {
    put("importe", expense.amount)
    put("concepto", expense.concept.name)
    put("forma", expense.method.name)
    put("descripcion", expense.description)
    put("registradoPor", expense.registeredByAccountId)
    put("en", expense.atMillis)
    put("anulaA", expense.reversalOfExpenseId)
    put("motivo", expense.voidReason)
    put("comprobante", expense.receiptId)
    put("proveedor", expense.supplier)
    put("lugar", expense.place)
  }

  /**
   * Only an unknown or missing concept or method makes the result null. Every other field is read
   * through CloudFields without any check.
   */
  fun decodeExpense(tripId: String, id: String, data: Map<String, Any?>): TripExpense? {
    val concept = ExpenseConcept.entries.firstOrNull { it.name == data["concepto"] } ?: return null
    val method = PaymentMethod.entries.firstOrNull { it.name == data["forma"] } ?: return null
    return TripExpense(
      id = id,
      tripId = tripId,
      amount = CloudFields.long(data, "importe"),
      concept = concept,
      method = method,
      description = CloudFields.string(data, "descripcion"),
      registeredByAccountId = CloudFields.string(data, "registradoPor"),
      atMillis = CloudFields.long(data, "en"),
      reversalOfExpenseId = CloudFields.string(data, "anulaA"),
      voidReason = CloudFields.string(data, "motivo"),
      receiptId = CloudFields.string(data, "comprobante"),
      supplier = CloudFields.string(data, "proveedor"),
      place = CloudFields.string(data, "lugar"),
    )
  }

  /**
   * The review stores its expense id under "gasto" and has no id of its own, which is why
   * decodeReview takes only tripId and the map.
   */
  fun encodeReview(review: ExpenseReview): Map<String, Any?> = buildMap {
    put("gasto", review.expenseId)
    put("veredicto", review.verdict.name)
    put("nota", review.note)
    put("revisor", review.reviewerAccountId)
    put("en", review.atMillis)
  }

  /**
   * The `return null` inside the argument list leaves the function before the constructor runs, so
   * an unrecognised verdict is the only way this decoder fails.
   */
  fun decodeReview(tripId: String, data: Map<String, Any?>): ExpenseReview? { return ExpenseReview(
    expenseId = CloudFields.string(data, "gasto"),
    tripId = tripId,
    verdict = ExpenseVerdict.entries.firstOrNull { it.name == data["veredicto"] } ?: return null,
    note = CloudFields.string(data, "nota"),
    reviewerAccountId = CloudFields.string(data, "revisor"),
    atMillis = CloudFields.long(data, "en"),
  ) }

  /**
   * Total amount, paid amount, quantity and unit price are all stored as given. Nothing here
   * checks that amount equals quantity times unitPrice, or that paid stays within amount, so both
   * sides round-trip whatever the record holds.
   */
  fun encodeParcel(parcel: TripParcel): Map<String, Any?> = buildMap {
    put("clase", parcel.kind.name)
    put("descripcion", parcel.description)
    put("remitente", parcel.senderName)
    put("documentoRemitente", parcel.senderDocument)
    put("destinatario", parcel.receiverName)
    put("importe", parcel.amount)
    put("pagado", parcel.paidAmount)
    put("forma", parcel.method.name)
    put("estado", parcel.status.name)
    put("registradoPor", parcel.registeredByAccountId)
    put("resueltoPor", parcel.resolvedByAccountId)
    put("en", parcel.atMillis)
    put("anulaA", parcel.reversalOfParcelId)
    put("motivo", parcel.voidReason)
    put("comprobante", parcel.receiptId)
    put("cantidad", parcel.quantity)
    put("precioUnitario", parcel.unitPrice)
    put("cobroDe", parcel.collectionOfParcelId)
  }

  /**
   * Kind, method and status are all required, and status reuses PaymentStatus, the same enum that
   * payments use. Quantity is read as an int, while the money fields are read as longs.
   */
  fun decodeParcel(tripId: String, id: String, data: Map<String, Any?>): TripParcel? {
    val kind = ParcelKind.entries.firstOrNull { it.name == data["clase"] } ?: return null
    val method = PaymentMethod.entries.firstOrNull { it.name == data["forma"] } ?: return null
    val status = PaymentStatus.entries.firstOrNull { it.name == data["estado"] } ?: return null
    return TripParcel(
      id = id,
      tripId = tripId,
      kind = kind,
      description = CloudFields.string(data, "descripcion"),
      senderName = CloudFields.string(data, "remitente"),
      senderDocument = CloudFields.string(data, "documentoRemitente"),
      receiverName = CloudFields.string(data, "destinatario"),
      amount = CloudFields.long(data, "importe"),
      paidAmount = CloudFields.long(data, "pagado"),
      method = method,
      status = status,
      registeredByAccountId = CloudFields.string(data, "registradoPor"),
      resolvedByAccountId = CloudFields.string(data, "resueltoPor"),
      atMillis = CloudFields.long(data, "en"),
      reversalOfParcelId = CloudFields.string(data, "anulaA"),
      voidReason = CloudFields.string(data, "motivo"),
      receiptId = CloudFields.string(data, "comprobante"),
      quantity = CloudFields.int(data, "cantidad"),
      unitPrice = CloudFields.long(data, "precioUnitario"),
      collectionOfParcelId = CloudFields.string(data, "cobroDe"),
    )
  }

  /**
   * Both timestamps are written as stored values, so a handover that is still unresolved carries
   * whatever resolvedAtMillis the record holds.
   */
  fun encodeCash(handover: CashHandover): Map<String, Any?> = buildMap {
    put("importe", handover.amount)
    put("de", handover.fromAccountId)
    put("para", handover.toAccountId)
    put("clase", handover.kind.name)
    put("estado", handover.status.name)
    put("nota", handover.note)
    put("declaradaEn", handover.declaredAtMillis)
    put("resueltaEn", handover.resolvedAtMillis)
    put("motivo", handover.rejectionReason)
  }

  /**
   * The two enums are handled differently: a missing or unknown "clase" becomes SETTLEMENT, but a
   * missing or unknown "estado" makes the whole result null.
   */
  fun decodeCash(tripId: String, id: String, data: Map<String, Any?>): CashHandover? { return CashHandover(
    id = id,
    tripId = tripId,
    amount = CloudFields.long(data, "importe"),
    fromAccountId = CloudFields.string(data, "de"),
    toAccountId = CloudFields.string(data, "para"),
    kind = CashMovementKind.entries.firstOrNull { it.name == data["clase"] } ?: CashMovementKind.SETTLEMENT,
    status = CashHandoverStatus.entries.firstOrNull { it.name == data["estado"] } ?: return null,
    note = CloudFields.string(data, "nota"),
    declaredAtMillis = CloudFields.long(data, "declaradaEn"),
    resolvedAtMillis = CloudFields.long(data, "resueltaEn"),
    rejectionReason = CloudFields.string(data, "motivo"),
  ) }

  /**
   * Sorting gives the stored list a fixed order whatever the set's iteration order. For example,
   * {"p9", "p1"} is written as ["p1", "p9"], so encoding the same closure twice yields equal maps.
   */
  fun encodeClosure(closure: SeatAssignmentClosure): Map<String, Any?> = buildMap {
    put("casillero", CloudSeats.documentId(closure.seatKey))
    put("interno", closure.seatKey.internalNumber)
    put("cobros", closure.closedPaymentIds.sorted())
    put("motivo", closure.reason)
    put("cerradoPor", closure.closedByAccountId)
    put("en", closure.atMillis)
  }

  fun decodeClosure(tripId: String, data: Map<String, Any?>): SeatAssignmentClosure? {
    val key = CloudSeats.keyOf(
      CloudFields.string(data, "casillero"), CloudFields.string(data, "interno"),
    ) ?: return null
    // Entries that are not strings are dropped and duplicates collapse. For example, ["a", 3, "a"]
    // becomes {"a"}.
    val paymentIds = CloudFields.list(data, "cobros").filterIsInstance<String>().toSet()
    return SeatAssignmentClosure(
      tripId = tripId,
      seatKey = key,
      closedPaymentIds = paymentIds,
      reason = CloudFields.string(data, "motivo"),
      closedByAccountId = CloudFields.string(data, "cerradoPor"),
      atMillis = CloudFields.long(data, "en"),
    )
  }

  /**
   * The submission is keyed by account through "cuenta" and carries no id of its own.
   */
  fun encodeSubmission(submission: SettlementSubmission): Map<String, Any?> = buildMap {
    put("cuenta", submission.accountId)
    put("efectivo", submission.declaredCash)
    put("nota", submission.note)
    put("en", submission.atMillis)
  }

  /**
   * Has no enum or seat key to validate, so unlike the other decoders it always returns a value
   * and never null.
   */
  fun decodeSubmission(tripId: String, data: Map<String, Any?>): SettlementSubmission = SettlementSubmission(
    tripId = tripId,
    accountId = CloudFields.string(data, "cuenta"),
    declaredCash = CloudFields.long(data, "efectivo"),
    note = CloudFields.string(data, "nota"),
    atMillis = CloudFields.long(data, "en"),
  )
}
