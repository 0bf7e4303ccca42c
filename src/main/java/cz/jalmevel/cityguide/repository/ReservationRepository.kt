/*
 * Exposes the reservation API calls as LiveData streams of Resource results. Each one wraps a
 * single CityguideClient call in an anonymous NetworkOnlyResource. Every method except
 * reservationMyOrganizations gets its client from getReservationInstance, so the stored
 * organization id and NIA token decide which client serves the request. Parameters reach the
 * client unchanged, and nothing is cached here beyond those stored preferences.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.ReservationAvailabilityCalendarRes
import cz.jalmevel.cityguide.model.ReservationCreateReq
import cz.jalmevel.cityguide.model.ReservationCreateRes
import cz.jalmevel.cityguide.model.ReservationCurrentTermsRes
import cz.jalmevel.cityguide.model.ReservationDayViewReq
import cz.jalmevel.cityguide.model.ReservationDayViewRes
import cz.jalmevel.cityguide.model.ReservationDetailRes
import cz.jalmevel.cityguide.model.ReservationListRes
import cz.jalmevel.cityguide.model.ReservationMyOrganizationsRes
import cz.jalmevel.cityguide.model.ReservationPayReq
import cz.jalmevel.cityguide.model.ReservationPayRes
import cz.jalmevel.cityguide.model.ReservationPricePreviewReq
import cz.jalmevel.cityguide.model.ReservationPricePreviewRes
import cz.jalmevel.cityguide.model.ReservationVenueDetailRes
import cz.jalmevel.cityguide.model.ReservationVenuesRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

/**
 * A stateless singleton: each method call builds a new resource object and returns its own
 * LiveData.
 */
object ReservationRepository {

    // Without an organization but with a NIA token the NIA client is used
    fun getReservationInstance(): CityguideClient =
        if (CityguidePrefs.reservationOrganizationId.isNullOrBlank() && !NiaPrefs.niaJWTTokenRes?.token.isNullOrBlank())
            /**
             * Blank counts as absent on both sides. A blank organization id with a non-blank token
             * picks this client. Any non-blank organization id picks reservationInstance even when
             * a token is stored, and so does a null or blank token.
             */
            CityguideClient.reservationNiaInstance
        else
            CityguideClient.reservationInstance

    /**
     * The client is chosen inside createCall, so the preferences are read when createCall runs,
     * not when this method returns.
     */
    fun reservationVenues(): LiveData<Resource<ReservationVenuesRes>> {
        return object : NetworkOnlyResource<ReservationVenuesRes>() {
            override fun createCall() =
                getReservationInstance().reservationVenues()
        }.asLiveData()
    }

    /**
     * organizationId defaults to null and is forwarded as is; this method does not fall back to
     * the stored organization id.
     */
    fun reservationVenueDetail(
        id: String,
        organizationId: String? = null
    ): LiveData<Resource<ReservationVenueDetailRes>> {
        return object : NetworkOnlyResource<ReservationVenueDetailRes>() {
            override fun createCall() =
                getReservationInstance().reservationVenueDetail(id, organizationId)
        }.asLiveData()
    }

    /**
     * Always uses reservationInstance and skips getReservationInstance, so the NIA client is never
     * used here, even when the other calls would use it.
     */
    fun reservationMyOrganizations(): LiveData<Resource<ReservationMyOrganizationsRes>> {
        return object : NetworkOnlyResource<ReservationMyOrganizationsRes>() {
            override fun createCall() =
                CityguideClient.reservationInstance.reservationMyOrganizations()
        }.asLiveData()
    }

    /**
     * month and year are forwarded without range checks; how they are interpreted is left to the
     * client.
     */
    fun reservationAvailabilityCalendar(
        id: String,
        month: Int,
        year: Int,
        organizationId: String? = null
    ): LiveData<Resource<ReservationAvailabilityCalendarRes>> {
        return object : NetworkOnlyResource<ReservationAvailabilityCalendarRes>() {
            override fun createCall() =
                getReservationInstance().reservationAvailabilityCalendar(id, month, year, organizationId)
        }.asLiveData()
    }

    /**
     * dateFrom and dateTo are plain strings passed through unparsed. When no body is given, a
     * default ReservationDayViewReq is sent.
     */
    fun reservationDayView(
        id: String,
        dateFrom: String,
        dateTo: String,
        body: ReservationDayViewReq = ReservationDayViewReq()
    ): LiveData<Resource<ReservationDayViewRes>> {
        return object : NetworkOnlyResource<ReservationDayViewRes>() {
            override fun createCall() =
                getReservationInstance().reservationDayView(id, dateFrom, dateTo, body)
        }.asLiveData()
    }

    /**
     * Requires an explicit request body; unlike the day view and pay calls, it has no default.
     */
    fun reservationPricePreview(
        id: String,
        body: ReservationPricePreviewReq
    ): LiveData<Resource<ReservationPricePreviewRes>> {
        return object : NetworkOnlyResource<ReservationPricePreviewRes>() {
            override fun createCall() =
                getReservationInstance().reservationPricePreview(id, body)
        }.asLiveData()
    }

    /**
     * Only the id is sent; no organization id is forwarded for this call.
     */
    fun reservationCurrentTerms(
        id: String
    ): LiveData<Resource<ReservationCurrentTermsRes>> {
        return object : NetworkOnlyResource<ReservationCurrentTermsRes>() {
            override fun createCall() =
                getReservationInstance().reservationCurrentTerms(id)
        }.asLiveData()
    }

    /**
     * With the default, the client receives a null organizationId, and the selected instance still
     * depends on the stored preferences.
     */
    fun reservations(
        organizationId: String? = null
    ): LiveData<Resource<ReservationListRes>> {
        return object : NetworkOnlyResource<ReservationListRes>() {
            override fun createCall() =
                getReservationInstance().reservations(organizationId)
        }.asLiveData()
    }

    /**
     * organizationId comes first and has a default, so callers that omit it must pass body by
     * name.
     */
    fun createReservation(
        organizationId: String? = null,
        body: ReservationCreateReq
    ): LiveData<Resource<ReservationCreateRes>> {
        return object : NetworkOnlyResource<ReservationCreateRes>() {
            override fun createCall() =
                getReservationInstance().createReservation(organizationId, body)
        }.asLiveData()
    }

    fun reservationDetail(
        id: String,
        organizationId: String? = null
    ): LiveData<Resource<ReservationDetailRes>> {
        return object : NetworkOnlyResource<ReservationDetailRes>() {
            override fun createCall() =
                getReservationInstance().reservationDetail(id, organizationId)
        }.asLiveData()
    }

    /**
     * A default ReservationPayReq is sent when the caller supplies no body.
     */
    fun reservationPay(
        id: String,
        organizationId: String? = null,
        body: ReservationPayReq = ReservationPayReq()
    ): LiveData<Resource<ReservationPayRes>> {
        return object : NetworkOnlyResource<ReservationPayRes>() {
            override fun createCall() =
                getReservationInstance().reservationPay(id, organizationId, body)
        }.asLiveData()
    }

    /**
     * Results come back typed as ReservationDetailRes, the same type that reservationDetail
     * returns.
     */
    fun reservationCancel(
        id: String,
        organizationId: String? = null
    ): LiveData<Resource<ReservationDetailRes>> {
        return object : NetworkOnlyResource<ReservationDetailRes>() {
            override fun createCall() =
                getReservationInstance().reservationCancel(id, organizationId)
        }.asLiveData()
    }
}
