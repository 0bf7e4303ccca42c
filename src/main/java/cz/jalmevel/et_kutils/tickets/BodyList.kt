/*
 * Carries the ticket and ticket-category lists from the JSON keys "tickets_list" and
 * "ticket_categories_list", and packs both into an Android Parcel and back. The private
 * constructor must read in the same order writeToParcel writes, tickets first and categories
 * second, or unpacking misreads the stream.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BodyList (
  @Json(name = "tickets_list")
  var ticketsList: List<Ticket>?,

  @Json(name = "ticket_categories_list")
  var ticketCategoriesList: List<TicketCategory>?
): Parcelable {
  // Each list is stored as a presence flag, then its size and items
  private constructor(parcel: Parcel) : this(
    if (parcel.readInt() == 0) null else parcel.readInt().let { size -> ArrayList<Ticket>(size).apply { repeat(size) { add(Ticket.CREATOR.createFromParcel(parcel)) } } },
    if (parcel.readInt() == 0) null else parcel.readInt().let { size -> ArrayList<TicketCategory>(size).apply { repeat(size) { add(TicketCategory.CREATOR.createFromParcel(parcel)) } } }
  ) {
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * A null list writes only flag 0, while an empty list writes 1 and then size 0, so null and
   * empty stay distinct after a round trip.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    val tickets = ticketsList
    if (tickets == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(tickets.size); for (ticket in tickets) ticket.writeToParcel(parcel, flags) }
    val categories = ticketCategoriesList
    if (categories == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(categories.size); for (category in categories) category.writeToParcel(parcel, flags) }
  }

  /**
   * Android looks up this companion by the name CREATOR to rebuild BodyList objects and arrays.
   */
  companion object CREATOR : Parcelable.Creator<BodyList> {
    override fun createFromParcel(parcel: Parcel): BodyList {
      return BodyList(parcel)
    }

    override fun newArray(size: Int): Array<BodyList?> {
      return arrayOfNulls(size)
    }
  }

}
