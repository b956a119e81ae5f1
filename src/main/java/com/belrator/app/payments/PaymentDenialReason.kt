package com.belrator.app.payments

/**
 * Why a payment was refused.
 */
enum class PaymentDenialReason { NOT_AUTHORIZED, INVALID_AMOUNT, EXCEEDS_BALANCE }
