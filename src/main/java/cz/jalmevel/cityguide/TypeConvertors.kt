package cz.jalmevel.cityguide

import androidx.room.TypeConverter

import java.util.Date

class TypeConvertors {

    @TypeConverter
    fun dateFromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
