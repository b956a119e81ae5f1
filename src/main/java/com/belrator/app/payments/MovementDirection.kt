/*
 * Names the two directions a movement can take: given or received.
 */
package com.belrator.app.payments

enum class MovementDirection { GAVE, RECEIVED }
