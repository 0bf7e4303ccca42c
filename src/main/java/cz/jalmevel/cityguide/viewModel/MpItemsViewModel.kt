/*
 * Loads marketplace items over the network and filters them for display. Setting slugname or
 * customUrl starts a new NetworkOnlyResource call through load, which first detaches the previous
 * call's source so only the latest answer reaches itemsRes. Each answer with data also updates
 * basicConf and filterConf. filteredItems reapplies selectedCategories whenever the answer or the
 * selection changes.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.model.MPBasicConf
import cz.jalmevel.cityguide.model.MPFilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

// A marketplace section's items (or the user's own ones), from its slug or a custom URL, filtered by category.
class MpItemsViewModel(val isUserList: Boolean = false) : ViewModel() {
    val slugname = MutableLiveData<String>()
    val customUrl = MutableLiveData<String>()

    // The category ids shown; all when empty.
    val selectedCategories = MutableLiveData<Set<String>>(emptySet())
    val shouldZoomeMap = hashMapOf<String, Boolean>()

    val basicConf = MutableLiveData<MPBasicConf?>()
    val filterConf = MutableLiveData<MPFilterConf?>()

    val itemsRes = MediatorLiveData<Resource<MPItemsResponse>>().apply {
        // The call currently attached, kept here so that load can remove it before attaching the
        // next one.
        var source: LiveData<Resource<MPItemsResponse>>? = null
        val load = { call: () -> LiveData<Resource<MPItemsResponse>> ->
            source?.let { removeSource(it) }
            source = call().also {
                addSource(it) { res ->
                    res.data?.let { data ->
                        basicConf.value = data.basicConf
                        filterConf.value = data.filterConf
                    }
                    value = res
                }
            }
        }
        addSource(slugname) { slug ->
            load { items { if (isUserList) CityguideClient.mpInstance.getMPItemsForUser(slug) else CityguideClient.mpInstance.getMPItems(slug) } }
        }
        addSource(customUrl) { url -> load { items { CityguideClient.mpInstance.getMPItemsCustomUrl(url) } } }
    }

    val loading = MediatorLiveData<Boolean>().apply { addSource(itemsRes) { value = it.status == Status.LOADING } }

    val filteredItems = MediatorLiveData<List<MPItem>>().apply {
        val update = {
            itemsRes.value?.data?.items?.let { items ->
                val categories = selectedCategories.value.orEmpty()
                // An empty set shows everything; e.g. {"food"} keeps only the items in that
                // category.
                value = items.filter { categories.isEmpty() || it.category in categories }
            }
        }
        addSource(itemsRes) { update() }
        addSource(selectedCategories) { update() }
    }

    private fun items(call: () -> LiveData<cz.jalmevel.et_kutils.network.api.ApiResponse<MPItemsResponse>>) =
        object : NetworkOnlyResource<MPItemsResponse>() {
            override fun createCall() = call()
        }.asLiveData()
}
