package cz.jalmevel.cityguide.preparator

import androidx.room.Query
import androidx.lifecycle.LiveData
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class ControlDao : IUpdatableBaseDao<Control>("Control") {

    @Query("SELECT * FROM Control WHERE controlGuid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Control>

    @Query("SELECT * FROM Control WHERE sectionGuid IN (SELECT guid FROM ItemSection WHERE type = :sectionType)")
    abstract fun loadBySectionType(sectionType: Int): LiveData<List<Control>>
}
