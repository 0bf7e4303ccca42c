/*
 * A Room row of one section control; the class is open so ControlFull can add its options. The
 * two-argument constructor sets only type and value, leaving controlGuid at 0 and the section link
 * null.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity
open class Control() : Serializable {
    @PrimaryKey
    var controlGuid: Long = 0
    var sectionGuid: Long? = null
    var type: Int? = null
    var value: String? = null
    var name: String? = null
    var iconUrl: String? = null
    var left: String? = null
    var bind: String? = null

    @Ignore
    constructor(type: Int?, value: String?) : this() {
        this.type = type
        this.value = value
    }
}
