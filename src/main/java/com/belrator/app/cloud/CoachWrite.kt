/*
 * Pairs a coach's earlier state, null if new, with its new state.
 */
package com.belrator.app.cloud

import com.belrator.app.fleet.Coach

data class CoachWrite(val before: Coach?, val after: Coach)
