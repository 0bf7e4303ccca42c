package cz.jalmevel.et_kutils.tickets

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Ticket(
  @Json(name = "id")
  var id: String?,

  @Json(name = "status")
  var status: String?,

  @Json(name = "latitude")
  var latitude: Double?,

  @Json(name = "longitude")
  var longitude: Double?,

  @Json(name = "images")
  var images: List<String>?,

  @Json(name = "category_id")
  var categoryId: String? = null
) : Parcelable {
  private constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString(),
    parcel.readValue(Double::class.java.classLoader) as Double?,
    parcel.readValue(Double::class.java.classLoader) as Double?,
    parcel.createStringArrayList(),
    parcel.readString()
  )

  fun ticketStatus(): TicketStatus? = TicketStatus.values().firstOrNull { it.name.equals(status, ignoreCase = true) }

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(status)
    parcel.writeValue(latitude)
    parcel.writeValue(longitude)
    parcel.writeStringList(images)
    parcel.writeString(categoryId)
  }

  companion object CREATOR : Parcelable.Creator<Ticket> {
    override fun createFromParcel(parcel: Parcel) = Ticket(parcel)
    override fun newArray(size: Int): Array<Ticket?> = arrayOfNulls(size)
  }
}

/** A ticket's state, with the colour and icon of its map marker. */
enum class TicketStatus(val color: Int, private val icon: String) {
  NEW(Color.parseColor("#1565C0"), "assets://info"),
  IN_PROGRESS(Color.parseColor("#EF6C00"), "assets://time"),
  RESOLVED(Color.parseColor("#2E7D32"), "assets://zatrzeno"),
  REJECTED(Color.parseColor("#C62828"), "assets://info");

  fun geIcon(): String = icon
}

data class TicketCategory(
  @Json(name = "id")
  var id: String?,

  @Json(name = "name")
  var name: String?
) : Parcelable {
  private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(name)
  }

  companion object CREATOR : Parcelable.Creator<TicketCategory> {
    override fun createFromParcel(parcel: Parcel) = TicketCategory(parcel)
    override fun newArray(size: Int): Array<TicketCategory?> = arrayOfNulls(size)
  }
}
