/*
 * insertOrUpdate hands a non-empty list to a REPLACE insert, so a row whose primary key already
 * exists is overwritten; a null or empty list makes no database call.
 */
package cz.jalmevel.et_importer.data.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

// Base of the preparator DAOs: an import writes each table's rows over the stored ones by primary key.
abstract class IUpdatableBaseDao<T>(val tableName: String) {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(list: List<T>)

    abstract fun getList(guids: List<Long>): List<T>

    fun insertOrUpdate(list: List<T>?) {
        list?.takeIf { it.isNotEmpty() }?.let { insertAll(it) }
    }
}
