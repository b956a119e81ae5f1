package com.belrator.app.dashboard

/** Amplitud del ranking. */
enum class RankingScope(val label: String) { TRIP("Este viaje"), WEEK("Semana"), MONTH("Mes") }
