/*
 * Keeps per-item read and deleted flags in a private SharedPreferences file as string sets of
 * guids. Each write copies the stored set, changes the copy and stores it back with apply, which
 * persists asynchronously. The filter methods drop items whose guid is in the deleted set. prefs
 * is created lazily on first use through the Application context.
 */
package cz.jalmevel.cityguide.kotlin_utils

import android.content.Context
import android.content.SharedPreferences

import cz.jalmevel.cityguide.Application
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.entity.Item

class FakeDB {
    companion object {
        private const val READ_ITEMS="READ_ITEMS"
        private const val DELETED_ITEMS="DELETED_ITEMS"

        val prefs: SharedPreferences by lazy {
            Application.App.getContext().getSharedPreferences("cz.jalmevel.CITYGUIDE", Context.MODE_PRIVATE)
        }


        @JvmStatic
        fun itemRead(guid:Long){
            val set:MutableSet<String>? = prefs.getStringSet(READ_ITEMS,HashSet())
            // A copy is required because the set returned by getStringSet must not be modified in
            // place; adding a guid that is already present leaves it unchanged.
            val mutableSet = HashSet(set?:HashSet())
            mutableSet.add(guid.toString())
            prefs.edit().putStringSet(READ_ITEMS,mutableSet).apply()
        }
        @JvmStatic
        fun getReadItems():List<Long> = prefs.getStringSet(READ_ITEMS,HashSet())?.map { it.toLong()}?: emptyList()

        @JvmStatic
        fun itemDeleted(guid:Long){
            val set:MutableSet<String>? = prefs.getStringSet(DELETED_ITEMS,HashSet())
            val mutableSet = HashSet(set?:HashSet())
            mutableSet.add(guid.toString())
            prefs.edit().putStringSet(DELETED_ITEMS,mutableSet).apply()
        }
        @JvmStatic
        fun itemDeletedGotBack(guid: Long) {
            val set:MutableSet<String>? = prefs.getStringSet(DELETED_ITEMS,HashSet())
            val mutableSet = HashSet(set?:HashSet())
            // Removing an absent guid is harmless; the unchanged set is still rewritten.
            mutableSet.remove(guid.toString())
            prefs.edit().putStringSet(DELETED_ITEMS,mutableSet).apply()
        }
        @JvmStatic
        private fun getDeletedItems() = prefs.getStringSet(DELETED_ITEMS,emptySet())?.map{it.toLong()}?: emptyList()

        @JvmStatic
        fun filterItems(items: List<Item>): List<Item> {
            // The deleted set is read once per call, not once per item.
            val deletedItems = getDeletedItems()
            return items.filter { !deletedItems.contains(it.guid) }
        }

        @JvmStatic
        fun filterListItems(items: List<ListItem>): List<ListItem> {
            val deletedItems = getDeletedItems()
            return items.filter {
                // Entries that are not Items yield a null guid, which never matches, so they are
                // always kept.
                !deletedItems.contains((it as? Item)?.guid) }
        }
    }

}
