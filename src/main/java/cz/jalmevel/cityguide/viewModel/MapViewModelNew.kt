/*
 * Feeds the section map. allItems takes Room items for sectionGuid, or for itemGuids when that
 * list is set; filters holds the section's layer filter options; and parkingSpots fetches free
 * spots from parkingUrl on a thread. filtredItems recomputes on any of the three. It writes the
 * spots into the items' attributes, drops items without a latitude or outside the saved filter,
 * and splits the rest into other, parking and MHD groups.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.fragment.refresIconDelegate
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_kutils.network.experimental.switchMap

import org.json.JSONObject

import java.net.URL

import kotlin.concurrent.thread

/**
 * These keys name the groups in both filtredItems and shouldZoomeMap.
 */
const val ITEMS_OTHER = "ITEMS_OTHER"
const val ITEMS_PARKING = "ITEMS_PARKING"
const val ITEMS_MHD = "ITEMS_MHD"

// The section map's items from Room (the listed guids, else the section's) with the parking service's free spots, split into the map's groups
// and filtered by the section's chosen tags.
class MapViewModelNew : ViewModel() {
    val sectionGuid = MutableLiveData<Long>()
    val itemGuids = MutableLiveData<ArrayList<Long>?>()
    val gpxPath = MutableLiveData<String>()
    val mhdUrl = MutableLiveData<String>()
    val parkingUrl = MutableLiveData<String>()
    val closureUrl = MutableLiveData<String>()
    val customUrl = MutableLiveData<String>()
    val shouldZoomeMap = hashMapOf(ITEMS_OTHER to true, ITEMS_PARKING to true, ITEMS_MHD to true)
    private var refreshIconDelegate: refresIconDelegate? = null

    fun setRefreshIconDelegate(delegate: refresIconDelegate) {
        refreshIconDelegate = delegate
    }

    val allItems: LiveData<List<ItemFull>> = MediatorLiveData<List<ItemFull>>().apply {
        // Both sources stay attached. Each one sets the value only when itemGuids matches its
        // case, so a section load cannot overwrite an explicit guid list.
        addSource(sectionGuid.switchMap { DB.itemDao().loadBySectionGuid(it) }) { if (itemGuids.value == null) value = it }
        addSource(itemGuids.switchMap { DB.itemDao().loadByGuids(it ?: emptyList()) }) { if (itemGuids.value != null) value = it }
    }

    // The options of the section's filter control; set again when the user changes the filter.
    val filters: MutableLiveData<List<Option>> = MediatorLiveData<List<Option>>().apply {
        // Filters by sectionGuid.value at the moment the controls arrive, so sectionGuid must be
        // set before they load.
        addSource(DB.controlDao().loadFullByType(ControlType.MAPBOX_LAYER_FILTER.value)) { controls ->
            value = controls.filter { it.sectionGuid == sectionGuid.value }.flatMap { it.options }
        }
    }

    /**
     * Uses the same attribute test as the parking group, but before the latitude and filter
     * checks.
     */
    val parkingItems: LiveData<List<Item>> = Transformations.map(allItems) { items -> items.filter { isParking(it) } }

    // The parking service's free spots of the asked car parks: {"item guid": "free/total"}.
    private val parkingSpots: LiveData<Map<Long, String>> = parkingUrl.switchMap { url ->
        MutableLiveData<Map<Long, String>>().also { spots ->
            thread {
                // A failed fetch or parse posts nothing. Keys are read as guids, e.g. {"17":
                // "12/40"} maps 17 to "12/40".
                runCatching { JSONObject(URL(url).readText()) }.getOrNull()?.let { json ->
                    spots.postValue(json.keys().asSequence().associate { it.toLong() to json.getString(it) })
                }
            }
        }
    }

    val filtredItems: LiveData<HashMap<String, List<Item>>> = MediatorLiveData<HashMap<String, List<Item>>>().apply {
        // With no filter options, or none selected, prefs is null or empty and every item with a
        // latitude shows.
        val update = {
            val prefs = filters.value?.takeIf { it.isNotEmpty() }?.let { FilterPrefs.loadFromSharedPrefs(sectionGuid.value ?: 0, it) }
            parkingSpots.value?.let { spots -> allItems.value.orEmpty().forEach { item -> spots[item.guid]?.let { setFreeSpots(item, it) } } }
            val shown = allItems.value.orEmpty().filter { it.latitude != null && (prefs == null || prefs.selected.isEmpty() || prefs.shouldShowItem(it)) }
            value = hashMapOf(ITEMS_OTHER to shown.filter { !isParking(it) && !isMhd(it) }, ITEMS_PARKING to shown.filter { isParking(it) },
                ITEMS_MHD to shown.filter { isMhd(it) })
        }
        // Any of the three sources reruns the whole update.
        addSource(allItems) { update() }
        addSource(filters) { update() }
        addSource(parkingSpots) { update() }
    }

    private fun setFreeSpots(item: ItemFull, spots: String) {
        // Replaces an earlier free-spots attribute instead of adding a second one, so repeated
        // updates keep one. It changes the ItemFull objects that allItems itself holds.
        item.attributes = item.attributes.filter { it.type != AttributeType.PARKING_FREE_SPOTS.value } +
            Attribute(0L, null, null, null, null, null, null, AttributeType.PARKING_FREE_SPOTS.value, spots, null)
    }

    private fun isParking(item: ItemFull) = item.attributes.any { it.type == AttributeType.PARKING_FREE_SPOTS.value || it.type == AttributeType.PARKING.value }

    /**
     * An item that passes both this and isParking appears in both the parking and the MHD group.
     */
    private fun isMhd(item: ItemFull) = item.attributes.any { it.type == AttributeType.BUS_DIRECTION.value || it.type == AttributeType.BUSSTOP_ID.value }
}
