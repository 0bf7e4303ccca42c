package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

// A choice of a section control (a filter value, a sort order...).
@Entity
class Option(
    @PrimaryKey val guid: Long = 0,
    val controlGuid: Long? = null,
    val type: Int? = null,
    val name: String? = null,
    val value: String? = null,
    val sortIndex: Int? = null
) : Serializable
