/*
 * Room queries over table ItemSection. getList returns raw rows to the updatable base DAO. The
 * other queries return SectionBrief or SectionFull, mostly as LiveData, and are marked
 * @Transaction so the whole result is read in one transaction.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Query
import androidx.lifecycle.LiveData
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@androidx.room.Dao
abstract class SectionDao : IUpdatableBaseDao<Section>("ItemSection") {

    /**
     * Guids with no row are simply absent from the result, and the order is not defined.
     */
    @Query("SELECT * FROM ItemSection WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Section>

    @Transaction
    @Query("SELECT * FROM ItemSection WHERE type = :type ORDER BY sortIndex")
    abstract fun loadBriefByType(type: Int): LiveData<List<SectionBrief>>

    /**
     * For the parent, "parentGuid IS NOT NULL AND guid != :guid" sorts as 0, and for each child it
     * sorts as 1. Section 5 with children sortIndex 2 and 1 therefore lists 5, then the child with
     * sortIndex 1, then the one with 2.
     */
    @Transaction
    @Query("SELECT * FROM ItemSection WHERE guid = :guid OR parentGuid = :guid ORDER BY parentGuid IS NOT NULL AND guid != :guid, sortIndex")
    abstract fun loadFullWithChildren(guid: Long): LiveData<List<SectionFull>>

    /**
     * The CTE starts from :guid and repeatedly adds rows whose parent is already collected. UNION
     * drops repeated ids, so a parentGuid loop still ends. The section itself is included but is
     * ordered only by sortIndex, so it need not come first.
     */
    @Transaction
    @Query("""
        WITH RECURSIVE s(id) AS (SELECT :guid UNION SELECT sec.guid FROM ItemSection sec INNER JOIN s ON sec.parentGuid = s.id)
        SELECT * FROM ItemSection WHERE guid IN (SELECT id FROM s) ORDER BY sortIndex
    """)
    abstract fun loadFullWithDescendants(guid: Long): LiveData<List<SectionFull>>

    /**
     * The text sits between two % wildcards, so an empty text matches every row with a non-null
     * title, and % or _ inside the text also act as wildcards.
     */
    @Transaction
    @Query("SELECT * FROM ItemSection WHERE title LIKE '%' || :text || '%'")
    abstract fun loadBriefByTitle(text: String): LiveData<List<SectionBrief>>

    /**
     * Returns directly rather than as LiveData, giving null when no row has the guid.
     */
    @Transaction
    @Query("SELECT * FROM ItemSection WHERE guid = :guid")
    abstract fun loadBrief(guid: Long): SectionBrief?
}
