/*
 * Serves one section screen. sectionGuid selects the sections from UseCase, and filteredSecEag
 * combines them with searchText and sortType. Each update rebuilds the items from the list first
 * loaded, so narrowing and then widening a search brings hidden items back.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.normalize

// One section's screen: the section with its items, searched and sorted as its controls allow.
class SectionViewModel : ViewModel() {
    val sectionGuid by lazy { MutableLiveData<Long>() }
    val sections: LiveData<List<SectionFull>> by lazy { sectionGuid.switchMap { UseCase.getInstance().getSectionFullBy(it) } }
    val searchText by lazy { MutableLiveData<String>() }
    val sortType by lazy { MutableLiveData<Int>() }

    // The sections with their items filtered by the search text (SEARCH control) and sorted (SORT control).
    fun filteredSecEag(controls: Set<ControlType>, sections: LiveData<List<SectionFull>>): LiveData<List<SectionFull>>? =
        MediatorLiveData<List<SectionFull>>().apply {
            // Keeps each section's original item list, because update overwrites s.items.
            var loaded: List<Pair<SectionFull, List<ItemFull>>>? = null
            val update = {
                loaded?.let { list ->
                    val text = searchText.value?.normalize().takeIf { ControlType.SEARCH in controls && !it.isNullOrBlank() }
                    // Sorting by date uses each item's first start date when the SORT control is
                    // present; otherwise items sort by order.
                    list.forEach { (s, items) ->
                        s.items = items.filter { text == null || (it.title ?: "").normalize().contains(text) }
                            .sortedWith(if (ControlType.SORT in controls && sortType.value == SORT_BY_DATE)
                                compareBy { it.dates.firstOrNull()?.startDate } else compareBy { it.order })
                    }
                    value = list.map { it.first }
                }
            }
            addSource(sections) { list ->
                loaded = list?.map { it to it.items }
                update()
            }
            addSource(searchText) { update() }
            addSource(sortType) { update() }
        }

    companion object {
        const val SORT_BY_DATE = 1
    }
}
