/*
 * Room queries over Control: a batch by guid for the shared update code, the sectionless controls,
 * and full controls of one type. Both LiveData queries run again when their tables change.
 * loadFullByType is a @Transaction, so the Control rows and the Option rows read for their
 * relation come from one consistent state.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query
import androidx.lifecycle.LiveData
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class ControlDao : IUpdatableBaseDao<Control>("Control") {

    @Query("SELECT * FROM Control WHERE controlGuid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Control>

    // The controls of no section: the root screen's toolbar.
    @Query("SELECT * FROM Control WHERE sectionGuid IS NULL")
    abstract fun loadRoot(): LiveData<List<Control>>

    @Transaction
    @Query("SELECT * FROM Control WHERE type = :type")
    abstract fun loadFullByType(type: Int): LiveData<List<ControlFull>>
}
