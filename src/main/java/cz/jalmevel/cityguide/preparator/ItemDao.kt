/*
 * Room DAO over the item table, used both by the screens and by the import. Many reads skip rows
 * with isHidden set. The LiveData results re-run whenever the item table changes. @Transaction
 * wraps the ItemFull queries, so each row and whatever ItemFull loads with it are read together.
 * setHidden, getAllGuids and getAllHiddenGuids back the step in CityguidePreparatorRepository that
 * restores hidden items.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

import java.util.Date


@androidx.room.Dao
abstract class ItemDao : IUpdatableBaseDao<Item>("item") {

    /**
     * Unknown or hidden guids are dropped, and with no ORDER BY the result order is unspecified.
     */
    @Transaction
    @Query("SELECT * from item WHERE isHidden = 0 and guid in (:itemGuids)")
    abstract fun loadByGuids(itemGuids: List<Long>): LiveData<List<ItemFull>>

    /**
     * Hidden items are returned too, and the value is null when no row matches.
     */
    @Transaction @Query("SELECT * FROM item WHERE guid = :itemGuid")
    abstract fun loadByGuid(itemGuid: Long): LiveData<ItemFull?>

    // items of the section and of all its subsections
    @Transaction
    @Query("""
        SELECT *
        from item WHERE isHidden = 0
        and sectionGuid in (WITH RECURSIVE s(id) AS (
        SELECT guid FROM ItemSection WHERE guid = :sectionGuid
            UNION ALL SELECT sec.guid FROM ItemSection sec
                INNER JOIN s on sec.parentGuid = s.id)
        SELECT * FROM s)
    """)
    /**
     * The CTE collects the section and all of its descendants. Example: if 2 is a child of 1 and 3
     * is a child of 2, then s becomes {1,2,3} and items from all three are returned.
     */
    abstract fun loadBySectionGuid(sectionGuid: Long): LiveData<List<ItemFull>>

    /**
     * Counts only items strictly newer than date in that exact section, with no subsections, and
     * hidden items are counted.
     */
    @Query("SELECT COUNT(*) FROM item where publishedAt > :date and sectionGuid = :itemSectionID")
    abstract fun getNewItemCount(itemSectionID: Long, date: Date): Int

    @Transaction
    @Query("SELECT * from item WHERE isHidden = 0 and url in (:itemUrls)")
    abstract fun loadByUrls(itemUrls: List<String>): LiveData<List<ItemFull>>

    /**
     * The single url turns IN into plain equality. The query blocks, so it must run off the main
     * thread.
     */
    @Transaction
    @Query("SELECT * from item WHERE isHidden = 0 and url in (:url)")
    abstract fun loadByUrlsNoLiveData(url: String): List<ItemFull>

    /**
     * The caller builds the SQL. observedEntities lets the LiveData refresh when item rows change.
     */
    @RawQuery(observedEntities = [Item::class])
    abstract fun loadBySearchTextRaw(query: SupportSQLiteQuery): LiveData<List<ItemFull>>

    @Transaction @Query(
            """SELECT * FROM item WHERE item.beaconString = :beaconString""")
    abstract fun loadByBeaconString(beaconString: String): LiveData<ItemFull>

    /**
     * This is a substring match on titleNormalized or keywords. % and _ in the input act as
     * wildcards, and LIKE ignores ASCII case.
     */
    @Transaction @Query("""
        SELECT * FROM item
        WHERE isHidden = 0
        AND (titleNormalized like '%' || :searchTextAscii || '%'
            or keywords like '%' || :searchTextAscii || '%')
    """)
    abstract fun loadBySearchText(searchTextAscii: String): LiveData<List<ItemFull>>

    /**
     * The boolean is stored as an integer, and value defaults to hiding the item.
     */
    @Query("UPDATE ${Item.TABLE_NAME} SET ${Item.COL_IS_HIDDEN} = :value WHERE ${Item.COL_GUID} = :itemGuid")
    abstract fun setHidden(itemGuid: Long, value: Boolean = true)

    @Query("UPDATE ${Item.TABLE_NAME} SET ${Item.COL_IS_HIDDEN} = :value WHERE ${Item.COL_GUID} IN (:itemGuids)")
    abstract fun setHidden(itemGuids: List<Long>, value: Boolean = true)

    /**
     * The bare isHidden condition selects the rows flagged hidden.
     */
    @Query("SELECT * FROM ${Item.TABLE_NAME} WHERE ${Item.COL_IS_HIDDEN}")
    abstract fun loadAllToBeDeleted(): LiveData<List<ItemFull>>

    @Query("""
        SELECT i.guid FROM item i
        WHERE i.url = :itemUrl
    """)
    abstract fun loadItemGuid(itemUrl: String): Long

    @Query("""
        SELECT * FROM item i
        WHERE i.guid  = :guid
        or i.url = :url
    """)
    /**
     * When guid and url match different items, only the first row is returned.
     */
    abstract fun loadByGuidOrUrl(guid: Long, url: String): ItemFull

    @Query("SELECT ${Item.COL_GUID} FROM ${Item.TABLE_NAME}")
    abstract fun getAllGuids(): List<Long>

    @Query("SELECT ${Item.COL_GUID} FROM ${Item.TABLE_NAME} WHERE ${Item.COL_IS_HIDDEN}")
    abstract fun getAllHiddenGuids(): List<Long>

    @Transaction
    @Query("""
        SELECT * FROM item i
        WHERE i.guid in (:itemGuids)
    """)
    /**
     * Unlike loadByGuids, this includes hidden items.
     */
    abstract fun getListFull(itemGuids: List<Long>): List<ItemFull>

    @Query("""
        SELECT * FROM item i
        WHERE i.guid in (:guids)
    """)
    abstract override fun getList(guids: List<Long>): List<Item>

    @Query("""
        SELECT MAX(i.publishedAt) FROM item i
        INNER JOIN ItemSection s on i.sectionGuid = s.guid
        WHERE s.handler = 'news'
    """)
    /**
     * MAX returns null when no news item exists.
     */
    abstract fun getLastMessageReleaseDate(): Date?

    @Deprecated(message = "nebude zavisle na guid ale na url=cityguide://news.. atp.")
    @Query("""
        SELECT COUNT(*) FROM item i
        INNER JOIN ItemSection s on i.sectionGuid = s.guid
        WHERE s.handler = 'news' AND i.publishedAt > :date
    """)
    abstract fun getNewMessagesCountForPisek(date: Date): LiveData<Int>

    @Deprecated(message = "nebude zavisle na guid ale na url=cityguide://events.. atp.")
    @Transaction
    @Query("""
        SELECT i.* FROM item i
        INNER JOIN ItemSection s on i.sectionGuid = s.guid
        WHERE s.handler = 'events' AND i.isHidden = 0
        ORDER BY i.`order`
    """)
    abstract fun loadImportantEventsForPisek(): LiveData<List<ItemFull>>

    @Deprecated(message = "urcite pujde lip")
    @Transaction
    @Query("""
        SELECT i.* FROM item i
        INNER JOIN ItemSection s on i.sectionGuid = s.guid
        WHERE s.handler = 'events' AND i.isHidden = 0
        ORDER BY i.publishedAt DESC
    """)
    abstract fun loadNewestEvents(): LiveData<List<ItemFull>>

    @Deprecated(message = "urcite pujde lip")
    @Transaction
    @Query("""
        SELECT i.* FROM item i
        INNER JOIN ItemSection s on i.sectionGuid = s.guid
        WHERE s.handler = 'news' AND i.isHidden = 0
        ORDER BY i.publishedAt DESC
        LIMIT :limit
    """)
    /**
     * Returns the newest visible news items, three by default.
     */
    abstract fun loadNewestMessages(limit: Int = 3): LiveData<List<ItemFull>>

}
