package com.belrator.app.fleet

import com.belrator.app.seatmap.BusSeatMap
import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.SeatMapCatalog

/**
 * Coach management for the fleet: coaches are created by copying another coach's
 * layouts, from deck specs or from drawn layouts. Editing a coach appends a new
 * version, and the newest version of each id is the current one.
 *
 * Rules implemented here:
 *  - the id is built from the internal number (`COACH|<internal>`), uppercased and
 *    trimmed; if that id is already used, a random suffix is appended;
 *  - plates are compared without spaces, dashes or case, across the current
 *    versions of all coaches;
 *  - older versions stay in the list and can still be looked up by version.
 */
object CoachRegistry {

    const val COACH_PREFIX = "COACH"

    /** The canonical id of a unit, from its internal number. */
    fun idFor(internalNumber: String): String =
        "$COACH_PREFIX|${normalizeInternal(internalNumber)}"

    /** Internal numbers compare case-insensitively: "bus-06" is "BUS-06". */
    fun normalizeInternal(internalNumber: String): String =
        internalNumber.trim().uppercase()

    /** Newest version of each coach, sorted by internal number. */
    fun current(coaches: List<Coach>): List<Coach> =
        coaches.groupBy { it.id }
            .mapNotNull { (_, versions) -> versions.maxByOrNull { it.version } }
            .sortedBy { it.internalNumber }

    /** Current versions only, for pickers (retired coaches aren't selectable). */
    fun selectable(coaches: List<Coach>): List<Coach> =
        current(coaches).filterNot { it.retired }

    /** The newest version of a coach, if any. */
    fun currentOf(coaches: List<Coach>, coachId: String): Coach? =
        coaches.filter { it.id == coachId }.maxByOrNull { it.version }

    /** A specific recorded version of a coach. */
    fun versionOf(coaches: List<Coach>, coachId: String, version: Int): Coach? =
        coaches.firstOrNull { it.id == coachId && it.version == version }

    /** Finds a coach by internal number, regardless of the id generation used when it was created. */
    fun byInternal(coaches: List<Coach>, internalNumber: String): Coach? {
        // Blank or whitespace-only numbers never match a coach, so this returns null instead of
        // looking up "COACH|".
        val key = normalizeInternal(internalNumber)
        if (key.isEmpty()) return null
        // The exact id is tried first. Coaches created with a suffixed id are found by the
        // fallback scan over current versions, which prefers a non-retired match over a retired
        // one.
        return currentOf(coaches, idFor(key))
            ?: current(coaches)
                .filter { normalizeInternal(it.internalNumber) == key }
                .minByOrNull { if (it.retired) 1 else 0 }
    }

    /**
     * The registration-plate comparison key: no spaces, dashes or case. Plates are
     * checked across the whole fleet, retired coaches included.
     */
    fun plateKey(plate: String): String =
        plate.filterNot { it == ' ' || it == '-' }.uppercase()

    /** Whether a plate is already in use by another coach, in its current version. */
    fun plateTaken(coaches: List<Coach>, plate: String, exceptCoachId: String? = null): Boolean {
        val key = plateKey(plate)
        // A blank plate, or one made only of spaces and dashes, never counts as taken, so several
        // coaches may have no plate.
        if (key.isEmpty()) return false
        // Retired coaches are not filtered out, so their plates stay reserved. [exceptCoachId]
        // keeps a coach from clashing with its own plate when it is republished.
        return current(coaches).any { it.id != exceptCoachId && plateKey(it.plate) == key }
    }

    /** Whether [id] is already used as a coach id or matches the id derived from a coach's internal number. */
    fun internalTaken(coaches: List<Coach>, id: String): Boolean =
        coaches.any { it.id == id || idFor(it.internalNumber) == id }

    /** A fresh id from an internal number: the base if free, else suffixed. */
    fun newIdFor(coaches: List<Coach>, internalNumber: String): String {
        val base = idFor(internalNumber)
        // Only existing ids are compared here. If "COACH|BUS-06" is free it is returned unchanged;
        // otherwise a result looks like "COACH|BUS-06~aXbQzR".
        if (coaches.none { it.id == base }) return base
        val suffixLetters = ('A'..'Z') + ('a'..'z')
        while (true) {
            // Six letters from 52 choices give about 19.8 billion suffixes, and the loop only ends
            // when a candidate is not already an id.
            val candidate = "$base~" + (1..6).map { suffixLetters.random() }.joinToString("")
            if (coaches.none { it.id == candidate }) return candidate
        }
    }

    /** The seed fleet built from the seat-map catalogue. */
    fun belraTorFleet(): List<Coach> = listOf(
        fromSeatMap(SeatMapCatalog.internal06),
        fromSeatMap(SeatMapCatalog.internal09),
    )

    /**
     * Seed coaches keep the catalogue plate as given and always start at version 1 with the
     * unsuffixed id.
     */
    private fun fromSeatMap(map: BusSeatMap): Coach =
        Coach(
            id = idFor(map.internalNumber),
            internalNumber = map.internalNumber,
            plate = map.plate,
            version = 1,
            upperDeck = map.upperDeck,
            lowerDeck = map.lowerDeck,
        )

    // ------------------------------------------------------------------ Creators

    fun addFrom(
        coaches: List<Coach>,
        sourceCoachId: String,
        internalNumber: String,
        plate: String,
    ): CoachResult {
        val internal = normalizeInternal(internalNumber)
        if (internal.isEmpty()) return CoachResult.Denied(CoachDenial.INTERNAL_REQUIRED)
        if (plateTaken(coaches, plate)) return CoachResult.Denied(CoachDenial.PLATE_TAKEN)
        // The id is picked before the source is looked up. A denial after this point discards the
        // id without adding anything.
        val id = newIdFor(coaches, internal)
        val source = currentOf(coaches, sourceCoachId)
            ?: return CoachResult.Denied(CoachDenial.SOURCE_NOT_FOUND)
        // Copying a seatless source is refused rather than creating an empty coach.
        if (source.seatCount == 0) return CoachResult.Denied(CoachDenial.NO_SEATS)
        val created = Coach(
            id = id,
            internalNumber = internal,
            plate = plate.trim().uppercase(),
            version = 1,
            upperDeck = source.upperDeck,
            lowerDeck = source.lowerDeck,
        )
        // The input list is never modified; callers must keep the returned list.
        return CoachResult.Applied(coaches + created, created)
    }

    fun addBuilt(
        coaches: List<Coach>,
        internalNumber: String,
        plate: String,
        upper: DeckSpec,
        lower: DeckSpec,
    ): CoachResult {
        val internal = normalizeInternal(internalNumber)
        if (internal.isEmpty()) return CoachResult.Denied(CoachDenial.INTERNAL_REQUIRED)
        if (plateTaken(coaches, plate)) return CoachResult.Denied(CoachDenial.PLATE_TAKEN)
        val id = newIdFor(coaches, internal)
        // A non-null result from validate means the specs are rejected.
        if (DeckBuilder.validate(upper, lower) != null) {
            return CoachResult.Denied(CoachDenial.INVALID_LAYOUT)
        }
        val created = Coach(
            id = id,
            internalNumber = internal,
            plate = plate.trim().uppercase(),
            version = 1,
            upperDeck = DeckBuilder.build(upper),
            lowerDeck = DeckBuilder.build(lower),
        )
        // Seats are counted only after both decks are built from their specs.
        if (created.seatCount == 0) return CoachResult.Denied(CoachDenial.NO_SEATS)
        return CoachResult.Applied(coaches + created, created)
    }

    fun publishBuilt(
        coaches: List<Coach>,
        coachId: String,
        upper: DeckSpec,
        lower: DeckSpec,
        plate: String? = null,
    ): CoachResult {
        if (DeckBuilder.validate(upper, lower) != null) {
            return CoachResult.Denied(CoachDenial.INVALID_LAYOUT)
        }
        return publishVersion(coaches, coachId, DeckBuilder.build(upper), DeckBuilder.build(lower), plate)
    }

    // ------------------------------------------------------------------ Version editing

    /** Hides or brings back a coach by updating its current version in place. */
    fun setRetired(coaches: List<Coach>, coachId: String, retired: Boolean): CoachResult {
        // Retiring rewrites the current version in place and never adds a version. If the flag is
        // already set, the same list is returned unchanged.
        val current = currentOf(coaches, coachId) ?: return CoachResult.Denied(CoachDenial.NOT_FOUND)
        if (current.retired == retired) return CoachResult.Applied(coaches, current)
        val updated = current.copy(retired = retired)
        // A coach is identified by both id and version, so older versions keep their own retired
        // flag.
        val next = coaches.map {
            if (it.id == updated.id && it.version == updated.version) updated else it
        }
        return CoachResult.Applied(next, updated)
    }

    fun addDrawn(
        coaches: List<Coach>,
        internalNumber: String,
        plate: String,
        upper: DeckLayout,
        lower: DeckLayout,
        kind: CoachKind?,
    ): CoachResult {
        val internal = normalizeInternal(internalNumber)
        if (internal.isEmpty()) return CoachResult.Denied(CoachDenial.INTERNAL_REQUIRED)
        if (internalTaken(coaches, idFor(internal))) return CoachResult.Denied(CoachDenial.INTERNAL_TAKEN)
        if (plateTaken(coaches, plate)) return CoachResult.Denied(CoachDenial.PLATE_TAKEN)
        val id = newIdFor(coaches, internal)
        val review = CoachEditor.review(upper, lower)
        // Drawn layouts are checked for at least one seat and no duplicate seats before anything
        // is created.
        if (review.seatCount == 0) return CoachResult.Denied(CoachDenial.NO_SEATS)
        if (review.duplicates.isNotEmpty()) {
            return CoachResult.Denied(CoachDenial.INVALID_LAYOUT)
        }
        val created = Coach(
            id = id,
            internalNumber = internal,
            plate = plate.trim().uppercase(),
            version = 1,
            upperDeck = upper,
            lowerDeck = lower,
            kind = kind,
        )
        return CoachResult.Applied(coaches + created, created)
    }

    /**
     * Publishes the drawn layouts as they are, as a new version; layouts with
     * duplicate seats are rejected.
     */
    fun publishDrawn(
        coaches: List<Coach>,
        coachId: String,
        upper: DeckLayout,
        lower: DeckLayout,
        plate: String?,
        kind: CoachKind?,
    ): CoachResult {
        val review = CoachEditor.review(upper, lower)
        if (review.duplicates.isNotEmpty()) {
            return CoachResult.Denied(CoachDenial.INVALID_LAYOUT)
        }
        val result = publishVersion(coaches, coachId, upper, lower, plate = plate)
        // A null kind keeps the kind copied from the previous version. A denied result is passed
        // through untouched.
        return if (result is CoachResult.Applied && kind != null) {
            val applied = result.coach.copy(kind = kind)
            CoachResult.Applied(
                result.coaches.map { if (it.id == applied.id && it.version == applied.version) applied else it },
                applied,
            )
        } else {
            result
        }
    }

    /**
     * Publishes a new version of [coachId] with the given layouts/plate.
     * Older versions stay in the list and can still be opened via [versionOf].
     */
    fun publishVersion(
        coaches: List<Coach>,
        coachId: String,
        upperDeck: DeckLayout,
        lowerDeck: DeckLayout,
        plate: String? = null,
    ): CoachResult {
        val current = currentOf(coaches, coachId) ?: return CoachResult.Denied(CoachDenial.NOT_FOUND)
        if (plate != null && plateTaken(coaches, plate, exceptCoachId = coachId)) {
            return CoachResult.Denied(CoachDenial.PLATE_TAKEN)
        }
        // The number continues from the newest version: with versions 1 and 2 recorded, this one
        // becomes 3.
        val nextVersion = current.version + 1
        val published = current.copy(
            version = nextVersion,
            plate = plate?.trim()?.uppercase() ?: current.plate,
            upperDeck = upperDeck,
            lowerDeck = lowerDeck,
        )
        // The seat check runs on the assembled version, so a zero-seat layout adds nothing to the
        // list.
        if (published.seatCount == 0) return CoachResult.Denied(CoachDenial.NO_SEATS)
        return CoachResult.Applied(coaches + published, published)
    }
}
