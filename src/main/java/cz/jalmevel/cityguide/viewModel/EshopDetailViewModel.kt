/*
 * Loads an e-shop detail for whatever id is put into eshopId and splits the result into two
 * observable streams. eshopRes maps each id to EshopRepository.getEshopDetail via switchMap.
 * eshopItem and refreshing both watch that one source: the first publishes the loaded item or
 * fires closeScreenEvent on a 404, and the second tracks whether a load is running.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopItem
import cz.jalmevel.cityguide.repository.EshopRepository
import cz.jalmevel.et_kutils.livedata.SingleLiveEvent
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class EshopDetailViewModel : ViewModel() {

    val eshopId: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val closeScreenEvent = SingleLiveEvent<Unit>()

    val eshopRes: LiveData<Resource<EshopDetailRes>> by lazy {
        eshopId.switchMap(EshopRepository::getEshopDetail)
    }

    val eshopItem by lazy {
        MediatorLiveData<EshopItem>()
            .apply {
                addSource(eshopRes) {
                    // A missing e-shop closes the detail screen
                    if (it.code == 404) closeScreenEvent.call()
                    else if (it.status != Status.LOADING) {
                        // A finished result without data is dropped, so the last posted item stays
                        // on screen.
                        val item = it.data?.eshopItem ?: return@addSource
                        postValue(item)
                    }

                }
            }
    }

    val refreshing by lazy {
        MediatorLiveData<Boolean>()
            .apply {
                addSource(eshopRes) {
                    // Any status other than LOADING, including an error or a 404, turns the
                    // refresh indicator off.
                    postValue(it?.status == Status.LOADING)
                }
            }

    }
}
