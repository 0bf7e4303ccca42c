/*
 * Loads Date rows whose guid is in the given list, for the shared update base class.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class DateDao : IUpdatableBaseDao<Date>("Date") {

    @Query("SELECT * FROM Date WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Date>
}
