/*
 * Holds a latitude and longitude pair from JSON, either of which may be null, and copies it
 * through an Android Parcel.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Location (
  @Json(name = "lat")
  var lat: Double?,

  @Json(name = "lon")
  var lon: Double?
): Parcelable {
  /**
   * Reads in the order writeToParcel writes: the lat flag and value, then the lon flag and value,
   * where flag 0 means null.
   */
  private constructor(parcel: Parcel) : this(
    if (parcel.readInt() == 0) null else parcel.readDouble(),
    if (parcel.readInt() == 0) null else parcel.readDouble()
  ) {
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A zero flag marks null and no double follows it; for example, lat 50.1 writes 1 and then
    // 50.1.
    if (lat == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeDouble(lat!!) }
    if (lon == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeDouble(lon!!) }
  }

  companion object CREATOR : Parcelable.Creator<Location> {
    override fun createFromParcel(parcel: Parcel): Location {
      return Location(parcel)
    }

    override fun newArray(size: Int): Array<Location?> {
      return arrayOfNulls(size)
    }
  }

}
