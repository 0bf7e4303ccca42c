/*
 * The Room table "item" that holds every section entry; ItemFull extends it with related rows. The
 * companion constants are compile-time values, usable inside annotation and query strings; the
 * property hidden is stored as the column isHidden. latitude and longitude are Floats, and
 * publishedAt needs the database's type converters.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = Item.TABLE_NAME)
open class Item : Serializable {
    @PrimaryKey
    @ColumnInfo(name = COL_GUID)
    var guid: Long = 0
    var sectionGuid: Long? = null
    var type: Int? = null
    var order: Int? = null
    var title: String? = null
    var titleNormalized: String? = null
    var keywords: String? = null
    var text: String? = null
    var textHtml: String? = null
    var textBlocks: String? = null
    var time: String? = null
    var place: String? = null
    var url: String? = null
    var iconUrl: String? = null
    var iconId: Int? = null
    var thumbnailPath: String? = null
    var color: String? = null
    var latitude: Float? = null
    var longitude: Float? = null
    var beaconString: String? = null
    var publishedAt: java.util.Date? = null
    @ColumnInfo(name = COL_IS_HIDDEN)
    var hidden: Boolean? = false

    companion object {
        const val TABLE_NAME = "item"
        const val COL_GUID = "guid"
        const val COL_IS_HIDDEN = "isHidden"
    }
}
