/*
 * Wraps the eshopDetail call of CityguideClient.eshopInstance in a NetworkOnlyResource and exposes
 * that resource's LiveData of Resource.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

object EshopRepository {

    fun getEshopDetail(id: String): LiveData<Resource<EshopDetailRes>> {
        return object : NetworkOnlyResource<EshopDetailRes>() {
            override fun createCall() = CityguideClient.eshopInstance.eshopDetail(id)
        }.asLiveData()
    }
}
