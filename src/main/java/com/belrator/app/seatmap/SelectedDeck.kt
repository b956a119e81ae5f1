package com.belrator.app.seatmap

/** Active deck selector. */
enum class SelectedDeck { UPPER, LOWER }
