/*
 * Defines the seat-map editor's tools, each with a label, a toolbar letter, the piece it places
 * and help text for the user. Only NUMBER has no piece, so a null piece marks renumbering rather
 * than placement.
 */
package com.belrator.app.fleet

/** Herramienta del editor del mapa de asientos. */
enum class DraftTool(
    val label: String,
    val letter: String,
    /** Pieza que aplica al tocar; null para cambiar número. */
    val piece: DraftPiece?,
    val help: String,
) {
    /**
     * Its help text says a number already held by another seat is swapped between the two seats.
     */
    NUMBER("Cambiar número", "#", null,
        "Tocá un asiento y escribí su número nuevo. Si ese número ya lo tiene otro asiento, se intercambian solos."),
    SEAT("Agregar asiento", "+", DraftPiece.SEAT,
        "Tocá el pasillo (o gradas, baño, cafetera, un lugar vacío) para poner un asiento. Sirve para la fila del fondo de los minibuses. Si tocás de nuevo, se saca."),
    STAIRS("Gradas", "G", DraftPiece.STAIRS,
        "Tocá uno por uno los recuadros donde van las gradas. Si tocás uno que ya es gradas, vuelve a ser como antes."),
    TOILET("Baño", "B", DraftPiece.TOILET,
        "Tocá uno por uno los recuadros donde va el baño. Si tocás uno que ya es baño, vuelve a ser como antes."),
    CAFE("Cafetera", "C", DraftPiece.CAFE,
        "Tocá uno por uno los recuadros donde va la cafetera. Si tocás uno que ya es cafetera, vuelve a ser como antes."),
    /**
     * Removing a seat is done by placing the EMPTY piece, so the spot stays as an empty place.
     */
    EMPTY("Sacar asiento", "", DraftPiece.EMPTY,
        "Tocá los asientos que querés sacar: quedan como lugar vacío."),
}
