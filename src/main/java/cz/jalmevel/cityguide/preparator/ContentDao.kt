/*
 * Reads Content rows by id for the shared update code and exposes the update URL as LiveData,
 * which emits again whenever the Content table changes and emits null while the table is empty.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query
import androidx.lifecycle.LiveData
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class ContentDao : IUpdatableBaseDao<Content>("Content") {

    @Query("SELECT * FROM Content WHERE id IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Content>

    @Query("SELECT updateContentUrl FROM Content LIMIT 1")
    abstract fun getUpdateContentUrl(): LiveData<String?>
}
