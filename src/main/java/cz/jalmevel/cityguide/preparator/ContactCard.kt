/*
 * A titled group of contacts on an item; Contact rows point back to it through contactCardGuid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity
class ContactCard : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var itemGuid: Long? = null
    var title: String? = null
    var text: String? = null
}
