/*
 * A Room row of one start and end period of an item; the database's TypeConvertors store the
 * java.util.Date values.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity
class Date : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var itemGuid: Long? = null
    var startDate: java.util.Date? = null
    var endDate: java.util.Date? = null
}
