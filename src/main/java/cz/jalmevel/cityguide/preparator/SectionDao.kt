package cz.jalmevel.cityguide.preparator

import androidx.room.Query
import androidx.lifecycle.LiveData
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class SectionDao : IUpdatableBaseDao<Section>("ItemSection") {

    @Query("SELECT * FROM ItemSection WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Section>

    @Transaction
    @Query("SELECT * FROM ItemSection WHERE type = :type ORDER BY sortIndex")
    abstract fun loadBriefByType(type: Int): LiveData<List<SectionBrief>>
}
