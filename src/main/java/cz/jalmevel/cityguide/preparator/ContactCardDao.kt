/*
 * Room DAO for ContactCard rows; getList returns the cards whose guid is in the list, and unknown
 * guids are simply absent.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class ContactCardDao : IUpdatableBaseDao<ContactCard>("ContactCard") {

    @Query("SELECT * FROM ContactCard WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<ContactCard>
}
