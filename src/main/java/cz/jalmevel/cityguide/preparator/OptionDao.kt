/*
 * Looks up Option rows by guid for the shared update base class; unknown guids yield nothing.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class OptionDao : IUpdatableBaseDao<Option>("Option") {

    @Query("SELECT * FROM Option WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Option>
}
