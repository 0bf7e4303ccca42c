/*
 * Inherits the shared update logic for the Attribute table and supplies its batch lookup by
 * primary key.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class AttributeDao : IUpdatableBaseDao<Attribute>("Attribute") {

    @Query("SELECT * FROM Attribute WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Attribute>
}
