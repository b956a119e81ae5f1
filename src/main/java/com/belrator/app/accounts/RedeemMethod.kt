/*
 * Enumerates the two redeem methods, GOOGLE and PASSWORD.
 */
package com.belrator.app.accounts

enum class RedeemMethod { GOOGLE, PASSWORD }
