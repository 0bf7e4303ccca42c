/*
 * A lazily created single instance hands the screens LiveData queries over the DAOs reached
 * through DB. Most calls pass straight through to a DAO. The two filter-tree calls instead map the
 * control rows of one type into a FilterTree each time the query emits.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.normalize

// The screens' reads of the Room database.
class UseCase private constructor() {

    // The section and its direct subsections.
    fun getSectionFullBy(guid: Long): LiveData<List<SectionFull>> = DB.sectionDao().loadFullWithChildren(guid)

    // The section and every section below it.
    fun getSectionFullForProtravelBy(guid: Long): LiveData<List<SectionFull>> = DB.sectionDao().loadFullWithDescendants(guid)

    fun getItemBy(guid: Long): LiveData<ItemFull?> = DB.itemDao().loadByGuid(guid)

    fun getItemsBy(guids: List<Long>): LiveData<List<ItemFull>> = DB.itemDao().loadByGuids(guids)

    fun getLayerFilterTree(sections: List<SectionFull>): LiveData<FilterTree> =
        Transformations.map(DB.controlDao().loadFullByType(ControlType.MAPBOX_LAYER_FILTER.value)) { controls ->
            val guid = sections.firstOrNull()?.guid ?: 0
            FilterTree(guid, controls.filter { it.sectionGuid == guid }.flatMap { it.options }, FilterTree.LAYERS)
        }

    fun getStyleFilterTree(): LiveData<FilterTree> =
        Transformations.map(DB.controlDao().loadFullByType(ControlType.MAPBOX_STYLE_CHANGE.value)) { controls ->
            FilterTree(controls.firstOrNull()?.sectionGuid ?: 0, controls.flatMap { it.options }, FilterTree.STYLES)
        }

    /**
     * Item search normalizes the text before querying, while getSearchedBriefedSections passes its
     * text unchanged.
     */
    fun getSearchedBriefedItems(text: String): LiveData<List<ItemFull>> = DB.itemDao().loadBySearchText(text.normalize())

    fun getSearchedBriefedSections(text: String): LiveData<List<SectionBrief>> = DB.sectionDao().loadBriefByTitle(text)

    fun getItemPoi(urls: List<String>): LiveData<List<ItemFull>> = DB.itemDao().loadByUrls(urls)

    companion object {
        private val useCase by lazy { UseCase() }

        fun getInstance() = useCase
    }
}
