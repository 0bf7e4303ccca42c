/*
 * Keeps the LiveData streams a city guide screen observes, all built lazily on first access except
 * searchText. Id holders such as sectionGuid, itemGuid, itemsGuid, itemPoisUrls and section2Guid
 * feed switchMap streams that ask UseCase for data, so setting an id reloads its dependent stream.
 * Section lists by type come straight from the database DAOs. The tabbar list is de-duplicated
 * with deepEquals. Item and section search results are merged into one sorted, filtered list.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.fragment.Booking
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.network.experimental.switchMap

class CityguideViewModel : ViewModel() {

    /**
     * The initial value makes sectionsEager query UseCase as soon as it is observed, before any
     * section is picked. layerFilterTree and styleFilterTree also hang off this chain.
     */
    val sectionGuid by lazy { MutableLiveData<Long>().apply { value = -86 } }
    val sectionsEager by lazy { sectionGuid.switchMap { UseCase.getInstance().getSectionFullBy(it) } }

    val sectionsEagerForProtravel by lazy { sectionGuid.switchMap { UseCase.getInstance().getSectionFullForProtravelBy(it) } }

    /**
     * Unlike sectionGuid there is no initial value here, so itemEager waits for a guid to be set.
     */
    val itemGuid by lazy { MutableLiveData<Long>() }
    val itemEager by lazy { itemGuid.switchMap { UseCase.getInstance().getItemBy(it) } }


    val itemsGuid by lazy { MutableLiveData<List<Long>>() }
    val itemsEager by lazy { itemsGuid.switchMap { UseCase.getInstance().getItemsBy(it) } }

    val sectionsDashboard by lazy { App.database.sectionDao().loadBriefByType(SectionType.DASHBOARD.value) }

    // Emits only when the tabbar sections really changed
    val sectionsTabbar: LiveData<List<SectionBrief>> by lazy {
        val ret = MediatorLiveData<List<SectionBrief>>()
        // Captured by the source callback and kept for the life of this mediator; it holds the
        // last list actually emitted.
        var lastValue: List<SectionBrief>? = null
        ret.addSource(App.database.sectionDao().loadBriefByType(SectionType.TABBAR.value)) {
            // A reloaded list whose sections differ only in fields deepEquals ignores, such as a
            // title, is swallowed here.
            if (!lastValue.deepEquals(it)) {
                lastValue = it
                ret.value = it
            }
        }
        ret
    }

    val sectionsActionBar by lazy { App.database.sectionDao().loadBriefByType(SectionType.ACTIONBAR.value) }
    val controlsRootActionBar by lazy { App.database.controlDao().loadRoot() }

    @Deprecated("urcite jde lip")
    val pinpointMsg by lazy { MutableLiveData<List<ItemFull>>().apply { value = listOf(ItemFull(TicketProfiPrefs.userGuid(), 0, ItemType.BUSINESS_CARD.value, 0, null, "$cgItem$cgImage/media/uloz obrazek imgJPG 150x150 1MB.jpg", false, "V1510771038549", "2017-11-15T21:10:38.459", "2017-11-16T01:12:18.556")) } }
    @Deprecated("urcite jde lip")
    val pinpointEvents by lazy { MutableLiveData<List<ItemFull>>().apply { value = listOf(ItemFull(TicketProfiPrefs.userGuid(), 0, ItemType.BUSINESS_CARD.value, 0, null, "$cgItem$cgImage/media/uloz obrazek imgJPG 150x150 1MB.jpg", false, "V1510771038549", "2017-11-15T21:10:38.459", "2017-11-16T01:12:18.556")) } }

    val dashboardEvents by lazy { MutableLiveData<List<ItemFull>>().apply { value = listOf(ItemFull(TicketProfiPrefs.userGuid(), 0, ItemType.BUSINESS_CARD.value, 0, null, "$cgItem$cgImage/media/uloz obrazek imgJPG 150x150 1MB.jpg", false, "V1510771038549", "2017-11-15T21:10:38.459", "2017-11-16T01:12:18.556")) } }

    val layerFilterTree: LiveData<FilterTree> by lazy { CityguideViewModel@ this.sectionsEager.switchMap { UseCase.getInstance().getLayerFilterTree(it) } }
    /**
     * The section value is ignored; sectionsEager only triggers a fresh style tree each time it
     * emits.
     */
    val styleFilterTree: LiveData<FilterTree> by lazy { CityguideViewModel@ this.sectionsEager.switchMap { UseCase.getInstance().getStyleFilterTree() } }


    /**
     * Not lazy, so views can post search text before any search stream exists.
     */
    val searchText = MutableLiveData<String>()
    val searchListItems by lazy { searchText.switchMap { UseCase.getInstance().getSearchedBriefedItems(it) } }
    val searchListSections by lazy { searchText.switchMap { UseCase.getInstance().getSearchedBriefedSections(it) } }
    // Merges searched items and sections into one list sorted by title
    val mediatorLiveData: MediatorLiveData<List<ListItem>> by lazy {
        MediatorLiveData<List<ListItem>>().apply {
            // Read once when the mediator is built, so changing the preference later does not
            // change this list's filtering.
            val canShowSectionHidden = TicketProfiPrefs.showHidden()
            // Each callback joins its fresh result with the other source's current value, so
            // whichever search finishes last yields the complete list; a missing side counts as
            // empty.
            addSource(this@CityguideViewModel.searchListItems) {
                val ret = it?.map { ListItem(briefedItem = it) }?.toMutableList() ?: arrayListOf()
                ret.addAll(this@CityguideViewModel.searchListSections.value?.map { ListItem(briefedSection = it) } ?: emptyList())
                // Items sort by their title, sections by theirs; null titles come first. Hidden
                // item and section types are dropped unless showHidden is set.
                value = ret.sortedBy { item -> item.item?.title?: item.section?.title }.filter {
                    canShowSectionHidden || (it.item?.type != ItemType.DIRECT_ATTACHMENT.value && it.item?.type != ItemType.DEFAULT_HIDDEN.value && it.item?.type != ItemType.BUSINESS_CARD_HIDDEN.value && it.section?.type != SectionType.SUBSECTION_HIDDEN.value)
                }
            }
            addSource(this@CityguideViewModel.searchListSections) {
                val ret = it?.map { (ListItem(briefedSection = it) ) }?.toMutableList() ?: arrayListOf()
                ret.addAll(this@CityguideViewModel.searchListItems.value?.map { (ListItem(briefedItem = it) ) } ?: emptyList())
                value = ret.sortedBy { item -> item.item?.title?: item.section?.title }.filter {
                    canShowSectionHidden || (it.section?.type != SectionType.SUBSECTION_HIDDEN.value && it.item?.type != ItemType.DEFAULT_HIDDEN.value && it.item?.type != ItemType.DIRECT_ATTACHMENT.value && it.item?.type != ItemType.BUSINESS_CARD_HIDDEN.value)
                }
            }
        }
    }

    val itemPoisUrls by lazy { MutableLiveData<List<String>>() }
    val itemPois by lazy { itemPoisUrls.switchMap { UseCase.getInstance().getItemPoi(it) } }

    /**
     * Exposed as LiveData, so callers using this type cannot set it; it starts at -1.
     */
    val newMsgCount: LiveData<Int> by lazy { MutableLiveData<Int>().apply { value = -1 } }
    var newCountMap: HashMap<Long, Int>? = null


    /**
     * A second section stream, independent of sectionGuid, for showing another section at the same
     * time.
     */
    val section2Guid by lazy { MutableLiveData<Long>() }
    val sections2 by lazy { section2Guid.switchMap { UseCase.getInstance().getSectionFullBy(it) } }

    val booking by lazy { Booking() }

    // Compares only guid, sort index and type of each section
    fun List<SectionBrief>?.deepEquals(other: List<SectionBrief>?): Boolean {
        if (this === other) return true
        if (this == null || other == null || this.size != other.size)
            return false

        // Comparison is by position, so the same sections in another order count as changed.
        this.indices.forEach {
            this[it].let { a ->
                other[it].let { b ->
                    if (a.guid != b.guid || a.sortIndex != b.sortIndex || a.type != b.type)
                        return false
                }
            }
        }
        return true
    }

}
