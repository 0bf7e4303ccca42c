/*
 * Builds a pipe-joined key from a slot pick's guid, date, start and end.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationPricePreviewSlotPick

private val SlotPickSignature = { slot: ReservationPricePreviewSlotPick ->
    "${slot.guid}|${slot.date}|${slot.startAt}|${slot.endAt}"
}
