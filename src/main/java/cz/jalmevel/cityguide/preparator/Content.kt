/*
 * id defaults to 1, so every row written with the default shares one key.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

// One row: where the next import is fetched from.
@Entity
class Content {
    @PrimaryKey
    var id: Int = 1
    var updateContentUrl: String? = null
}
