/*
 * A Room row of one contact value that belongs to a ContactCard through contactCardGuid. The short
 * constructor takes an Int guid and widens it to the Long key, leaving the card link and title
 * null.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.Serializable

// type: 1 = phone, 2 = e-mail, 3 = web
@Entity
class Contact() : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var contactCardGuid: Long? = null
    var type: Int? = null
    var value: String? = null
    var title: String? = null

    @Ignore
    constructor(guid: Int, type: Int?, value: String?) : this() {
        this.guid = guid.toLong(); this.type = type; this.value = value
    }
}
