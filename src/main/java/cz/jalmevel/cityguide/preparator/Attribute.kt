/*
 * A Room row of one attribute of an item, linked to it through itemGuid; ItemFull collects these
 * rows. type tells attributes apart, while title, text, value, url and path carry their data. Room
 * uses the no-argument constructor; the @Ignore one fills every column for code that builds rows
 * by hand.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity
class Attribute() : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var itemGuid: Long? = null
    var title: String? = null
    var path: String? = null
    var text: String? = null
    var sortIndex: Int? = null
    var color: String? = null
    var type: Int? = null
    var value: String? = null
    var url: String? = null

    @Ignore
    constructor(guid: Long, itemGuid: Long?, title: String?, path: String?, text: String?, sortIndex: Int?, color: String?,
                type: Int?, value: String?, url: String?) : this() {
        this.guid = guid; this.itemGuid = itemGuid; this.title = title; this.path = path; this.text = text
        this.sortIndex = sortIndex; this.color = color; this.type = type; this.value = value; this.url = url
    }
}
