/*
 * Exposes calls of CityguideClient's NIA and e-shop services as LiveData of Resource. Every
 * single-request method goes through load. register chains two requests with switchMap: it starts
 * createToken only once the registration result carries an access token. The registration and the
 * token response are written to NiaPrefs together, and only when the token response has a token.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cz.jalmevel.cityguide.model.CardRes
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.VoucherDetailRes
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.model.VouchersRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The resident's NIA sign-in, cards and vouchers.
object NiaRepository {

    /**
     * The lambda runs inside createCall, so the request starts when the resource asks for its
     * call, not when load is invoked.
     */
    private fun <T> load(call: () -> LiveData<ApiResponse<T>>) = object : NetworkOnlyResource<T>() {
        override fun createCall() = call()
    }.asLiveData()

    // Signs in through NIA, then trades its access token for the service's token; both are kept in NiaPrefs.
    fun register(): LiveData<Resource<EshopTokenRes>> =
        load { CityguideClient.niaInstance.niaRegister(NiaEnvelope()) }.switchMap { reg ->
            val accessToken = reg.data?.accessToken
                ?: return@switchMap MutableLiveData(Resource(reg.status, null, reg.message, reg.code, reg.exception))
            // This point is reached only with an access token. While the registration is loading
            // or has failed, the elvis return above re-emits its status, message, code and
            // exception with null data. A fresh MutableLiveData starts as loading and receives the
            // outcome by postValue, which may be called from any thread.
            MutableLiveData<Resource<EshopTokenRes>>(Resource.loading(null)).also { result ->
                CityguideClient.niaInstance.createToken(accessToken).enqueue(object : Callback<EshopTokenRes> {
                    override fun onResponse(call: Call<EshopTokenRes>, response: Response<EshopTokenRes>) {
                        val body = response.body()
                        // A missing body, or a body without a token (HTTP errors included),
                        // becomes an error carrying the HTTP message and code, and nothing is
                        // stored.
                        if (body?.token != null) {
                            // Both values are written together, so this path never leaves NiaPrefs
                            // with a registration but no token.
                            NiaPrefs.niaRegRes = reg.data
                            NiaPrefs.niaJWTTokenRes = body
                            result.postValue(Resource.success(body))
                        } else result.postValue(Resource.error(response.message(), null, response.code()))
                    }

                    // A transport failure reports the throwable's message and the throwable
                    // itself, with no HTTP code.
                    override fun onFailure(call: Call<EshopTokenRes>, t: Throwable) {
                        result.postValue(Resource.error(t.message, null, exception = t))
                    }
                })
            }
        }

    fun cards(): LiveData<Resource<CardsRes>> = load { CityguideClient.eshopInstance.resindetCards() }

    fun card(id: String): LiveData<Resource<CardRes>> = load { CityguideClient.eshopInstance.residentCard(id) }

    /**
     * The history flag is passed unchanged to the vouchers call.
     */
    fun vouchers(history: Boolean): LiveData<Resource<VouchersRes>> = load { CityguideClient.eshopInstance.vouchers(history) }

    fun voucherDetail(id: String): LiveData<Resource<VoucherDetailRes>> = load { CityguideClient.eshopInstance.voucherDetail(id) }

    fun voucherRedeem(id: String, req: VoucherRedeemReq): LiveData<Resource<VoucherDetailRes>> =
        load { CityguideClient.eshopInstance.voucherRedeem(id, req) }
}
