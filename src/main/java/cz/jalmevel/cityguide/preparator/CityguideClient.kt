/*
 * Declares the app's HTTP endpoints as one Retrofit interface and, in its companion, builds many
 * clients of that same interface, each bound to its own base URL, converter and interceptor set. A
 * caller picks the client that matches the backend, then calls an endpoint on it. Most endpoints
 * return LiveData wrapping ApiResponse through LiveDataCallAdapterFactory; a few return a plain
 * Call or are suspend functions. Every client is made by getInstance, which builds a fresh
 * OkHttpClient with 30 second read and write timeouts and the requested interceptors. Most clients
 * are built lazily once, but the plain vals that alias another client force that client to be
 * built as soon as the companion initializes.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData

import com.chuckerteam.chucker.api.ChuckerInterceptor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.model.CardRes
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.model.EshopBuyReq
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopItemState
import cz.jalmevel.cityguide.model.EshopPayReq
import cz.jalmevel.cityguide.model.EshopRes
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.FeelingReq
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.model.MpRatingReq
import cz.jalmevel.cityguide.model.MpReportReq
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.NotifUpdateResponse
import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.model.PaymentState
import cz.jalmevel.cityguide.model.PermissionLinkRes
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
import cz.jalmevel.cityguide.model.ReservationUnavailableReason
import cz.jalmevel.cityguide.model.ReservationVenueDetailRes
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.model.ReservationVenuesRes
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.cityguide.model.UsageMode
import cz.jalmevel.cityguide.model.VoucherDetailRes
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.model.VoucherStatus
import cz.jalmevel.cityguide.model.VouchersRes
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.addFlipperInterceptor
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.tickets.Survey2ListRes
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketRes

import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import pl.gumyns.retrofit_progress.ProgressInterceptor
import pl.gumyns.retrofit_progress.ProgressListener
import pl.gumyns.retrofit_progress.ProgressListenerPool
import pl.gumyns.retrofit_progress.annotation.DownloadProgress

import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface CityguideClient {

    /**
     * The optional listener is bound to download progress through the header annotation. This
     * relies on the ProgressInterceptor over pool, which getInstance adds unless hasProgress is
     * false. Retrofit omits a header whose value is null, so the default call runs without
     * progress reporting.
     */
    @GET
    fun import(
        @Url url: String,
        @DownloadProgress @Header("X-DProgress") listener: ProgressListener? = null
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * Suspending variant: Retrofit returns the parsed body directly. It throws, for example
     * HttpException on a non-2xx status, instead of wrapping errors in ApiResponse, so callers
     * need their own try/catch.
     */
    @GET
    suspend fun importSync(@Url url: String): CityguidePreparatorResponse

    /**
     * Returns an unexecuted Call, so the caller chooses execute() or enqueue(). A Call runs only
     * once; clone() is needed to repeat it.
     */
    @GET
    fun importForTest(@Url url: String): Call<CityguidePreparatorResponse>

    /**
     * The String result arrives as raw text only on a client with a scalars converter, such as
     * surveyInstance. A Moshi converter would expect the body to be a JSON string literal.
     */
    @GET
    fun getStyle(@Url url: String): LiveData<ApiResponse<String>>

    @GET
    fun getGeojson(@Url url: String): LiveData<ApiResponse<String>>

    /**
     * Every qaa entry becomes its own query parameter next to the named ones, so a map of two
     * answers adds two parameters. All values travel in the URL and nothing goes in a body.
     */
    @POST
    fun sendSurvey(
        @Url url: String, @Query("email") email: String, @Query("surveyName") surveyName: String,
        @QueryMap qaa: Map<String, String>, @Query("validTo") validTo: String,
        @Query("oneSignalId") oneSignalId: String, @Query("instanceId") instanceId: String
    ): LiveData<ApiResponse<String>>

    /**
     * The id fills the path, and the client's converter serializes the answers list as the JSON
     * body. The response is parsed as BaseError.
     */
    @POST("surveys/{id}/answer")
    fun sendSurvey2Answer(
        @Body body: List<Survey2AnswerData>,
        @Path("id") id: String
    ): LiveData<ApiResponse<BaseError>>

    /**
     * units, lang and cnt have defaults but come before lat, lon and appId, which have none.
     * Callers therefore pass those three by name to keep the defaults. Kotlin fills the defaults
     * before Retrofit sees the call, so every parameter is always sent.
     */
    @GET("forecast/daily")
    fun weather(
        @Query("units") unit: String = "metric",
        @Query("lang") lang: String = "cz", @Query("cnt") cnt: Int = 5,
        @Query("lat") lat: Double, @Query("lon") lon: Double,
        @Query("APPID") appId: String
    ): LiveData<ApiResponse<WeatherResponse>>

    /**
     * Retrofit skips a null attachment part, so a defect can be sent without a file. Every other
     * field is a required RequestBody part, named by its annotation.
     */
    @Multipart
    @POST
    fun sendDefect(
        @Url url: String,
        @Part attachment: MultipartBody.Part?, @Part("customer") customer: RequestBody,
        @Part("name") name: RequestBody, @Part("email") email: RequestBody,
        @Part("desc") desc: RequestBody, @Part("latitude") latitude: RequestBody,
        @Part("longitude") longitude: RequestBody, @Part("address") address: RequestBody,
        @Part("time") time: RequestBody, @Part("category") category: RequestBody,
        @Part("userId") userId: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    // The defects a user (the instance id sent as userId in sendDefect) has reported.
    @GET
    fun getDefects(@Url url: String, @Query("userId") userId: String): LiveData<ApiResponse<List<Defect>>>

    /**
     * Each element of attachments is added as its own part, so an empty list sends no files. The
     * eventUrl argument goes out under the part name url.
     */
    @Multipart
    @POST
    fun sendEvent(
        @Url url: String,
        @Part attachments: List<MultipartBody.Part>, @Part("name") name: RequestBody,
        @Part("type") type: RequestBody, @Part("place") place: RequestBody,
        @Part("placeNote") placeNote: RequestBody, @Part("description") description: RequestBody,
        @Part("url") eventUrl: RequestBody, @Part("dateFrom") dateFrom: RequestBody,
        @Part("dateTo") dateTo: RequestBody, @Part("email") email: RequestBody,
        @Part("phone") phone: RequestBody, @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody
    ): LiveData<ApiResponse<ResponseBody>>

    /**
     * Wire names come from the annotations, not the Kotlin parameters: customer is sent as
     * cinnostID and pogoID as poboID.
     */
    @Multipart
    @POST
    fun sendBooking(
        @Url url: String,
        @Part("cinnostID") customer: RequestBody, @Part("poboID") pogoID: RequestBody,
        @Part("name") name: RequestBody, @Part("email") email: RequestBody,
        @Part("phone") phone: RequestBody, @Part("day") day: RequestBody,
        @Part("time") time: RequestBody, @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    @Multipart
    @POST
    fun getBookingDates(
        @Url url: String,
        @Part("cinnostID") cinnostID: RequestBody, @Part("poboID") pogoID: RequestBody,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * Takes the same identifying parts as getBookingDates plus day, which sendBooking also sends
     * together with a time.
     */
    @Multipart
    @POST
    fun getBookingTerms(
        @Url url: String,
        @Part("cinnostID") cinnostID: RequestBody, @Part("poboID") pogoID: RequestBody,
        @Part("day") day: RequestBody, @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    @GET
    fun getBusDeparts(
        @Url url: String,
        @Query("busStopId") busStopId: String, @Query("attributeItem") attributeItem: String
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * The fixed query withVoteCount=1 sits in the relative path itself. It is sent on every call
     * and cannot be turned off through a parameter.
     */
    @GET("feeling_types?withVoteCount=1")
    fun getFelingTypes(): LiveData<ApiResponse<List<FeelingType>>>

    @GET("feelings")
    fun getFelings(): LiveData<ApiResponse<String>>

    /**
     * Form-encoded, and a null description is left out of the form. addFeelingJson posts to the
     * same path with a JSON body instead.
     */
    @FormUrlEncoded
    @POST("add_feeling")
    fun addFeeling(
        @Field("feelingTypeId") feelingTypeId: Int,
        @Field("latitude") latitude: Double, @Field("longitude") longitude: Double,
        @Field("description") description: String? = null
    ): LiveData<ApiResponse<ResponseBody>>

    @GET("items/user")
    fun getMPItemsForUser(@Query("slug") slugname: String): LiveData<ApiResponse<MPItemsResponse>>

    @GET("items")
    fun getMPItems(@Query("slug") slugname: String): LiveData<ApiResponse<MPItemsResponse>>

    @GET
    fun getMPItemsCustomUrl(@Url url: String): LiveData<ApiResponse<MPItemsResponse>>

    @POST("item/rate")
    fun addMpRating(@Body body: MpRatingReq): LiveData<ApiResponse<MPItemResponse>>

    /**
     * Uses the same request type as addMpReport; only the path decides whether a comment or an
     * item is reported.
     */
    @POST("comment/report")
    fun addMpCommentReport(@Body body: MpReportReq): LiveData<ApiResponse<MPItemResponse>>

    @POST("item/report")
    fun addMpReport(@Body body: MpReportReq): LiveData<ApiResponse<MPItemResponse>>

    @GET("comments")
    fun getComments(@Query("id") itemId: Long): LiveData<ApiResponse<MpCommentsRes>>

    @POST("comment")
    fun sendComment(@Body body: MpCommentReq): LiveData<ApiResponse<MpCommentsRes>>

    /**
     * Overloads deleteItem(Int, String). This one sends the id as a query on item, while the other
     * puts it in the path of items/{itemId} together with a creator. Kotlin picks by argument
     * count and type, so deleteItem(5L) lands here.
     */
    @DELETE("item")
    fun deleteItem(@Query("id") id: Long): LiveData<ApiResponse<MPItemResponse>>

    @POST("item")
    fun createMPItem(@Body body: MPItem): LiveData<ApiResponse<MPItemResponse>>

    /**
     * Same path and body type as createMPItem; only the HTTP method differs, PUT here against POST
     * there.
     */
    @PUT("item")
    fun editItem(@Body body: MPItem): LiveData<ApiResponse<MPItemResponse>>

    @GET("get_ratings")
    fun getRatingComments(
        @Query("guid") guid: String,
        @Query("limit") limit: Int
    ): LiveData<ApiResponse<List<RatingComment>>>

    @GET("get_ratings_info")
    fun getRating(@Query("guid") guid: String): LiveData<ApiResponse<Rating>>

    @FormUrlEncoded
    @POST("add_rating")
    fun addRating(
        @Field("guid") guid: String, @Field("rating") rating: Int,
        @Field("description") description: String
    ): LiveData<ApiResponse<ResponseBody>>

    /**
     * Shares the relative path items with getMPItems and createItem. The base URL of the calling
     * client decides which backend answers.
     */
    @GET("items")
    fun getItems(
        @Query("parent_section") section: String,
        @Query("creator") creator: String
    ): LiveData<ApiResponse<EditorItemResponse>>

    @POST("items")
    fun createItem(
        @Query("parent_section") section: String,
        @Body body: EditorItemRequestContainer
    ): LiveData<ApiResponse<EditorSingleItemResponse>>

    /**
     * The item id goes in the path and the creator in the query, the same pairing used by
     * deleteItem(Int, String) and changeSellStatus.
     */
    @PUT("items/{itemId}")
    fun updateItem(
        @Path("itemId") itemId: Int,
        @Query("creator") creator: String,
        @Body body: EditorItemRequestContainer
    ): LiveData<ApiResponse<EditorSingleItemResponse>>

    @POST("add_feeling")
    fun addFeelingJson(@Body reqBody: FeelingReq): LiveData<ApiResponse<ResponseBody>>

    @DELETE("items/{itemId}")
    fun deleteItem(
        @Path("itemId") itemId: Int,
        @Query("creator") creator: String
    ): LiveData<ApiResponse<EditorErrorResponse>>

    @GET
    fun getClosureItems(
        @Url url: String
    ): LiveData<ApiResponse<EditorItemResponse>>

    @POST("items/{itemId}/sell_status")
    fun changeSellStatus(
        @Path("itemId") itemId: Int,
        @Query("creator") creator: String,
        @Query("state") state: Int
    ): LiveData<ApiResponse<EditorItemWithAttributes>>

    @GET("mobile_users/device_info")
    fun deviceInfo(): LiveData<ApiResponse<NotifResponse>>

    /**
     * Returns a Call that the caller must execute or enqueue itself; no LiveData observer is
     * involved.
     */
    @POST("mobile_users/update_token")
    fun updateToken(@Body req: NotificationUpdateReq): Call<NotifUpdateResponse>

    @POST("mobile_users/notification_groups")
    fun updateTopics(@Body topics: TopicsRequest): LiveData<ApiResponse<NotifResponse>>

    /**
     * Same endpoint and body as updateTopics; only the return style differs.
     */
    @POST("mobile_users/notification_groups")
    fun updateTopicsCall(@Body topics: TopicsRequest): Call<NotifResponse>

    @POST("device_infos/config_error")
    fun configError(@Body req: ConfigErrorReq): Call<ResponseBody>

    @POST("tickets")
    fun createTickets(@Body body: TicketDraft): LiveData<ApiResponse<BaseError>>

    @PUT("tickets/{id}")
    fun editTicket(@Path("id") id: String, @Body body: TicketDraft): LiveData<ApiResponse<TicketRes>>

    @GET("tickets")
    fun getTickets(): LiveData<ApiResponse<TicketListRes>>

    @GET("tickets/{id}")
    fun getTicket(@Path("id") id: String): LiveData<ApiResponse<TicketRes>>

    @POST("tickets/{ticket_id}/comments")
    fun createCommentForTickets(
        @Path("ticket_id") ticketId: String,
        @Body body: TicketCommentReq
    ): LiveData<ApiResponse<BaseError>>

    @GET("surveys")
    fun getSurvey2(): LiveData<ApiResponse<Survey2ListRes>>

    @POST("sign_in")
    fun loginTicketingProfi(@Body body: TicketProfiLoginReq): LiveData<ApiResponse<TicketProfiLoginRes>>

    @GET("mobile/reservations/reservation_venues")
    fun reservationVenues(): LiveData<ApiResponse<ReservationVenuesRes>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so the default sends no
     * organization parameter at all. The same holds for every optional organizationId below.
     */
    @GET("mobile/reservations/reservation_venues/{id}")
    fun reservationVenueDetail(
        @Path("id") id: String,
        @Query("organization") organizationId: String? = null
    ): LiveData<ApiResponse<ReservationVenueDetailRes>>

    @GET("mobile/reservations/reservation_venues/{id}/current_terms")
    fun reservationCurrentTerms(@Path("id") id: String): LiveData<ApiResponse<ReservationCurrentTermsRes>>

    @GET("mobile/reservations/reservation_venues/{id}/availability_calendar")
    fun reservationAvailabilityCalendar(
        @Path("id") id: String,
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("organization") organizationId: String? = null
    ): LiveData<ApiResponse<ReservationAvailabilityCalendarRes>>

    /**
     * date_from and date_to are plain strings passed through unchanged. The body defaults to a
     * default-constructed ReservationDayViewReq, so a body is always sent.
     */
    @POST("mobile/reservations/reservation_venues/{id}/day_view")
    fun reservationDayView(
        @Path("id") id: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String,
        @Body body: ReservationDayViewReq = ReservationDayViewReq()
    ): LiveData<ApiResponse<ReservationDayViewRes>>

    @POST("mobile/reservations/reservation_venues/{id}/price_preview")
    fun reservationPricePreview(
        @Path("id") id: String,
        @Body body: ReservationPricePreviewReq
    ): LiveData<ApiResponse<ReservationPricePreviewRes>>

    /**
     * organizationId has a default but body does not and comes after it, so callers that skip the
     * organization pass body by name.
     */
    @POST("mobile/reservations/reservations")
    fun createReservation(
        @Query("organization") organizationId: String? = null,
        @Body body: ReservationCreateReq
    ): LiveData<ApiResponse<ReservationCreateRes>>

    @GET("mobile/reservations/reservations")
    fun reservations(@Query("organization") organizationId: String? = null): LiveData<ApiResponse<ReservationListRes>>

    @GET("mobile/reservations/reservations/{id}")
    fun reservationDetail(
        @Path("id") id: String,
        @Query("organization") organizationId: String? = null
    ): LiveData<ApiResponse<ReservationDetailRes>>

    /**
     * The body defaults to a default-constructed ReservationPayReq, so a pay request always
     * carries one.
     */
    @POST("mobile/reservations/reservations/{id}/pay")
    fun reservationPay(
        @Path("id") id: String,
        @Query("organization") organizationId: String? = null,
        @Body body: ReservationPayReq = ReservationPayReq()
    ): LiveData<ApiResponse<ReservationPayRes>>

    @POST("mobile/reservations/reservations/{id}/cancel")
    fun reservationCancel(
        @Path("id") id: String,
        @Query("organization") organizationId: String? = null
    ): LiveData<ApiResponse<ReservationDetailRes>>

    @GET("mobile/reservations/my_organizations")
    fun reservationMyOrganizations(): LiveData<ApiResponse<ReservationMyOrganizationsRes>>

    @POST("register_sms")
    fun smsRegistration(@Body reqBody: SMSRegistrationReq): LiveData<ApiResponse<SMSRegistrationResp>>

    @POST("verify")
    fun verifyCode(@Body reqBody: CodeVerifyReq): LiveData<ApiResponse<SMSRegistrationResp>>

    /**
     * Sends the same request type as verifyCode, but the response is parsed as
     * SMSRegistrationError.
     */
    @POST("logout")
    fun logout(@Body reqBody: CodeVerifyReq): LiveData<ApiResponse<SMSRegistrationError>>

    @GET("topics")
    fun smsRegistrationTopics(): LiveData<ApiResponse<SMSRegistrationTopics>>

    /**
     * The json part is a Boolean, so the client's converter factory turns it into a part body.
     * With a Moshi converter that body is the JSON literal true.
     */
    @Multipart
    @POST("login")
    fun login(
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody, @Part("json") json: Boolean = true
    ): LiveData<ApiResponse<UserInfo>>

    /**
     * lastname is sent under the part name surname, and phoneNumber under phone.
     */
    @Multipart
    @POST("register")
    fun registration(
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody, @Part("firstname") firstname: RequestBody,
        @Part("surname") lastname: RequestBody, @Part("phone") phoneNumber: RequestBody,
        @Part("json") json: Boolean = true
    ): LiveData<ApiResponse<UserInfo>>

    @GET("create_token")
    fun createToken(@Query("access_token") accessToken: String): Call<EshopTokenRes>

    @GET("eshop")
    fun eshop(): LiveData<ApiResponse<EshopRes>>

    @GET("eshop/{id}")
    fun eshopDetail(@Path("id") id: String): LiveData<ApiResponse<EshopDetailRes>>

    @POST("eshop/{id}/buy")
    fun eshopBuy(
        @Path("id") id: String,
        @Body req: EshopBuyReq = EshopBuyReq()
    ): LiveData<ApiResponse<EshopBuyRes>>

    @POST("eshop/pay")
    fun eshopPay(@Body req: EshopPayReq): LiveData<ApiResponse<EshopBuyRes>>

    @DELETE("eshop/logout")
    fun eshopLogout(): LiveData<ApiResponse<ResponseBody>>

    @POST("eshop/demo_delete_all_payments")
    fun eshopDeleteDemo(): LiveData<ApiResponse<ResponseBody>>

    @POST("mobileapi/login")
    fun niaLogin(@Body req: NiaEnvelope): LiveData<ApiResponse<NiaEnvelope>>

    /**
     * Same endpoint and body as niaLogin, returned as a Call instead of LiveData.
     */
    @POST("mobileapi/login")
    fun niaLogin2(@Body req: NiaEnvelope): Call<NiaEnvelope>

    @POST("mobileapi/register")
    fun niaRegister(@Body req: NiaEnvelope): LiveData<ApiResponse<NiaEnvelope>>

    @GET("resident_cards")
    fun resindetCards(): LiveData<ApiResponse<CardsRes>>

    @GET("resident_cards/{id}")
    fun residentCard(@Path("id") id: String): LiveData<ApiResponse<CardRes>>

    @GET("eshop/payment_history")
    fun paymentHistory(): LiveData<ApiResponse<EshopCustomPaymentRes>>

    /**
     * A null history omits the parameter; true or false is sent as text.
     */
    @GET("mobile/vouchers/vouchers")
    fun vouchers(@Query("history") history: Boolean? = null): LiveData<ApiResponse<VouchersRes>>

    @GET("mobile/vouchers/vouchers/{id}")
    fun voucherDetail(@Path("id") id: String): LiveData<ApiResponse<VoucherDetailRes>>

    @POST("mobile/vouchers/vouchers/{id}/redeem")
    fun voucherRedeem(
        @Path("id") id: String,
        @Body body: VoucherRedeemReq
    ): LiveData<ApiResponse<VoucherDetailRes>>

    /**
     * Only email must be given. magic is omitted when null, and app and lang fall back to ETERNAL
     * and cs.
     */
    @GET("permission_link")
    fun permissionLink(
        @Query("email") email: String,
        @Query("magic") magic: Boolean? = null,
        @Query("app") appName: String = "ETERNAL",
        @Query("lang") lang: String = "cs"
    ): LiveData<ApiResponse<PermissionLinkRes>>

    @GET("card")
    fun card(
        @Query("handle") handleId: String,
        @Query("lang") lang: String = "cs"
    ): LiveData<ApiResponse<MplaCard>>

    @GET("place/{place}/plate/{plate}")
    fun getPriceOnScreet(
        @Path("place") place: String,
        @Path("plate") plate: String,
        @Query("lang") lang: String = "cs"
    ): LiveData<ApiResponse<MplaPriceRes>>

    /**
     * id fills the path while id2 is sent as the form field id, so the two are set independently.
     * All fields are form-encoded, and lang defaults to cs.
     */
    @FormUrlEncoded
    @POST("session/{id}/process")
    fun processMplaPayment(
        @Path("id") id: String,
        @Field("id") id2: String,
        @Field("email") email: String,
        @Field("piggyback") piggyback: String,
        @Field("pan") pan: String,
        @Field("index") index: String,
        @Field("lang") lang: String = "cs"
    ): LiveData<ApiResponse<MPLAPaymentRes>>

    @GET("session/{id}")
    fun getMplaPayment(
        @Path("id") id: String
    ): LiveData<ApiResponse<MPLAPaymentRes>>

    /**
     * Retrofit's built-in converter handles ResponseBody, so the raw body arrives whatever
     * converter the client has.
     */
    @GET
    fun testCertificate(@Url url: String): LiveData<ApiResponse<ResponseBody>>

    /**
     * Property order matters here. The plain vals that alias a lazy client read it during
     * companion initialization, so each alias must stay below the lazy it reads. Otherwise the
     * delegate is still null and the first access throws.
     */
    companion object {

        // A single pool is shared by every ProgressInterceptor that getInstance creates, so
        // listeners from any client land in the same pool. The eager surveyInstance build already
        // forces it into existence.
        val pool: ProgressListenerPool by lazy {
            createPool()
        }


        // Created when the companion initializes. The json, marketplace, SMS registration and
        // weather lazies read its URLs only on first access, and each built client keeps that URL
        // afterwards.
        val config: CityguideClientConfig = CityguideClientConfig()

        // The main client, on c.clientBaseUrl with Moshi parsing. Like every by lazy here, it is
        // built once on first access, with synchronization guarding the first build.
        val instance: CityguideClient by lazy {
            createInstance()
        }

        val editorInstance: CityguideClient by lazy {
            createEditorInstance()
        }

        val surveyInstance: CityguideClient by lazy {
            createSurveyInstance()
        }

        // Not lazy: reading surveyInstance here builds that client as soon as the companion is
        // first touched. mapInstance is the very same object and shares its OkHttpClient.
        val mapInstance: CityguideClient = surveyInstance

        val jsonInstance: CityguideClient by lazy {
            createJsonInstance()
        }

        // Application interceptors run in the order added: FirebaseAuthInterceptor from hasAuth,
        // then ProgressInterceptor, then AuthByIdInterceptor from the list. Appending /api/ keeps
        // the trailing slash that Retrofit's baseUrl requires; without it, build() throws
        // IllegalArgumentException.
        val ticketInstance: CityguideClient by lazy {
            getInstance(
                RC.general.mppBaseUrl + "/api/",
                MoshiConverterFactory.create(Moshi.Builder().add(Date::class.java, MyDateAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()),
                hasAuth = true,
                customInterceptors = listOf(AuthByIdInterceptor())
            )
        }

        // Same base and converter as ticketInstance, with TicketProfiAuthInterceptor added ahead
        // of AuthByIdInterceptor. A request passes FirebaseAuthInterceptor, ProgressInterceptor,
        // TicketProfiAuthInterceptor and AuthByIdInterceptor in that order.
        val ticketProfiInstance: CityguideClient by lazy {
            getInstance(
                RC.general.mppBaseUrl + "/api/",
                MoshiConverterFactory.create(Moshi.Builder().add(Date::class.java, MyDateAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()),
                hasAuth = true,
                customInterceptors = listOf(TicketProfiAuthInterceptor(), AuthByIdInterceptor())
            )
        }

        // Unknown ReservationVenueType strings decode to UNKNOWN, and nullSafe lets a JSON null
        // become null. ReservationUnavailableReason uses reservationUnavailableReasonJsonAdapter.
        // The converter matches reservationInstance; the only difference is the missing
        // TicketProfiAuthInterceptor.
        val loginTicketInstance: CityguideClient by lazy {
            getInstance(
                RC.general.mppBaseUrl + "/api/",
                MoshiConverterFactory.create(
                    Moshi.Builder()
                        .add(Date::class.java, MyDateAdapter().nullSafe())
                        .add(KotlinJsonAdapterFactory())
                        .add(
                            ReservationVenueType::class.java,
                            EnumJsonAdapter.create(ReservationVenueType::class.java).withUnknownFallback(ReservationVenueType.UNKNOWN).nullSafe()
                        )
                        .add(ReservationUnavailableReason::class.java, reservationUnavailableReasonJsonAdapter())
                        .build()
                ),
                hasAuth = true,
                customInterceptors = listOf(AuthByIdInterceptor())
            )
        }

        // Same converter as loginTicketInstance; the interceptor list matches ticketProfiInstance.
        val reservationInstance: CityguideClient by lazy {
            getInstance(
                RC.general.mppBaseUrl + "/api/",
                MoshiConverterFactory.create(
                    Moshi.Builder()
                        .add(Date::class.java, MyDateAdapter().nullSafe())
                        .add(KotlinJsonAdapterFactory())
                        .add(
                            ReservationVenueType::class.java,
                            EnumJsonAdapter.create(ReservationVenueType::class.java)
                                .withUnknownFallback(ReservationVenueType.UNKNOWN).nullSafe()
                        )
                        .add(ReservationUnavailableReason::class.java, reservationUnavailableReasonJsonAdapter())
                        .build()
                ),
                hasAuth = true,
                customInterceptors = listOf(TicketProfiAuthInterceptor(), AuthByIdInterceptor())
            )
        }

        // These aliases are the same object as ticketInstance, so they share its interceptors and
        // connections. Declaring them forces ticketInstance to be built when the companion
        // initializes.
        @Suppress("unused")
        val survey2Instance: CityguideClient = ticketInstance

        val notificationInstance: CityguideClient = ticketInstance
        val configInstance: CityguideClient = ticketInstance
        val testInstance: CityguideClient = ticketInstance

        val mplaInstance: CityguideClient by lazy {
            createMplaInstance()
        }

        val niaInstance: CityguideClient by lazy {
            createNiaInstance()
        }

        // Uses the reservation converter described above. Requests pass FirebaseAuthInterceptor
        // from hasAuth and then EshopInterceptor, with no auth-by-id interceptor.
        val reservationNiaInstance: CityguideClient by lazy {
            getInstance(
                RC.general.mppBaseUrl + "/api/",
                MoshiConverterFactory.create(
                    Moshi.Builder()
                        .add(Date::class.java, MyDateAdapter().nullSafe())
                        .add(KotlinJsonAdapterFactory())
                        .add(
                            ReservationVenueType::class.java,
                            EnumJsonAdapter.create(ReservationVenueType::class.java)
                                .withUnknownFallback(ReservationVenueType.UNKNOWN).nullSafe()
                        )
                        .add(ReservationUnavailableReason::class.java, reservationUnavailableReasonJsonAdapter())
                        .build()
                ),
                hasAuth = true,
                customInterceptors = listOf(EshopInterceptor())
            )
        }

        // Configured exactly like niaInstance, yet built as a separate client with its own
        // OkHttpClient.
        val eshopWithoutOnterceptorInstance: CityguideClient by lazy {
            createEshopWithoutOnterceptorInstance()
        }

        // Same base and converter as niaInstance, but hasAuth adds FirebaseAuthInterceptor; there
        // is no EshopInterceptor.
        val eshopWithoutNia: CityguideClient by lazy {
            createEshopWithoutNia()
        }

        // Unknown strings for these five enums decode to UNKNOWN, except UsageMode, which falls
        // back to SINGLE. These adapters are not wrapped in nullSafe, so a JSON null for them
        // makes EnumJsonAdapter throw JsonDataException instead of returning the fallback. hasAuth
        // is false, so EshopInterceptor is the only added auth-related interceptor.
        val eshopInstance: CityguideClient by lazy {
            getInstance(
                RC.nia.serviceProviderBaseUrl + "/",
                MoshiConverterFactory.create(Moshi.Builder().add(Date::class.java, MyDateAdapter().nullSafe()).add(KotlinJsonAdapterFactory())
                    .add(PaymentState::class.java, EnumJsonAdapter.create(PaymentState::class.java).withUnknownFallback(PaymentState.UNKNOWN))
                    .add(EshopItemState::class.java, EnumJsonAdapter.create(EshopItemState::class.java).withUnknownFallback(EshopItemState.UNKNOWN))
                    .add(CardType::class.java, EnumJsonAdapter.create(CardType::class.java).withUnknownFallback(CardType.UNKNOWN))
                    .add(VoucherStatus::class.java, EnumJsonAdapter.create(VoucherStatus::class.java).withUnknownFallback(VoucherStatus.UNKNOWN))
                    .add(UsageMode::class.java, EnumJsonAdapter.create(UsageMode::class.java).withUnknownFallback(UsageMode.SINGLE))
                    .build()),
                hasAuth = false,
                customInterceptors = listOf(EshopInterceptor())
            )
        }

        val mpInstance: CityguideClient by lazy {
            createMpInstance()
        }

        val smsRegistrationInstance: CityguideClient by lazy {
            createSmsRegistrationInstance()
        }

        val ratingInstance: CityguideClient by lazy {
            createRatingInstance()
        }

        val weatherInstance: CityguideClient by lazy {
            createWeatherInstance()
        }

        val feelingsInstance: CityguideClient by lazy {
            createFeelingsInstance()
        }

        // Builds a new Moshi for each client. The Date adapter is registered before
        // KotlinJsonAdapterFactory, and Moshi asks adapters in the order added, so Date fields use
        // MyDateAdapter. nullSafe lets a JSON null become a null Date.
        private fun moshiConverter() = MoshiConverterFactory.create(
            Moshi.Builder().add(Date::class.java, MyDateAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()
        )

        private fun createPool() = ProgressListenerPool()

        private fun createInstance() = getInstance(c.clientBaseUrl, moshiConverter())

        private fun createEditorInstance() = getInstance(RC.editorBaseUrl, moshiConverter())

        // Surveys, map styles and GeoJSON come back as plain text.
        private fun createSurveyInstance() = getInstance(c.clientBaseUrl, ScalarsConverterFactory.create())

        private fun createJsonInstance() = getInstance(config.jsonBaseUrl, moshiConverter())

        private fun createMplaInstance() = getInstance(RC.mpla.baseUrl, moshiConverter())

        private fun createNiaInstance() = getInstance(RC.nia.serviceProviderBaseUrl + "/", moshiConverter())

        private fun createEshopWithoutOnterceptorInstance() = getInstance(RC.nia.serviceProviderBaseUrl + "/", moshiConverter())

        private fun createEshopWithoutNia() = getInstance(RC.nia.serviceProviderBaseUrl + "/", moshiConverter(), hasAuth = true)

        private fun createMpInstance() = getInstance(config.marketplaceBaseUrl, moshiConverter(), hasAuth = true)

        private fun createSmsRegistrationInstance() = getInstance(config.smsRegistrationBaseUrl, moshiConverter())

        private fun createRatingInstance() = getInstance(RC.ratingBaseUrl, moshiConverter())

        private fun createWeatherInstance() = getInstance(config.weatherBaseUrl, moshiConverter())

        private fun createFeelingsInstance() = getInstance(RC.feelings.baseUrl, moshiConverter())

        // Builds a Retrofit client with the given converter and the requested set of OkHttp interceptors.
        fun getInstance(
            url: String = c.clientBaseUrl,
            converterFactory: Converter.Factory, hasAuth: Boolean = false,
            hasProgress: Boolean = true, hasAuthById: Boolean = false, customInterceptors: List<Interceptor>? = null
        ): CityguideClient {
            // Each call makes its own OkHttpClient, so clients share no connection pool or
            // dispatcher. Only the read and write timeouts are raised to 30 seconds; the connect
            // timeout stays at OkHttp's default. The url must end in a slash, or Retrofit's
            // build() throws.
            return Retrofit
                .Builder()
                .baseUrl(url)
                .client(
                    OkHttpClient
                        .Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addFlipperInterceptor()
                        .apply {
                            // Chucker is added as a network interceptor, so it records the request
                            // after every application interceptor below has run, including headers
                            // they add. The flag is read each time a client is built.
                            if (DevPrefs.getBooleanReturnTrueIfDebug("CHUCKER"))
                                addNetworkInterceptor(ChuckerInterceptor(appContext))
                            // The flags and customInterceptors are not checked against each other.
                            // Passing hasAuthById together with an AuthByIdInterceptor in the list
                            // adds it twice.
                            if (hasAuthById)
                                addInterceptor(AuthByIdInterceptor())
                            if (hasAuth)
                                addInterceptor(FirebaseAuthInterceptor())
                            // hasProgress defaults to true, so every client built here gets a
                            // ProgressInterceptor over the shared pool.
                            if (hasProgress)
                                addInterceptor(ProgressInterceptor(pool))
                            // An empty list is treated like null. Otherwise the interceptors are
                            // added in list order after the flag-driven ones, and OkHttp runs them
                            // in that order on each request.
                            customInterceptors?.takeIf { it.isNotEmpty() }?.let {
                                it.forEach { interceptor ->
                                    addInterceptor(interceptor)
                                }
                            }
                        }
                        .build()
                )
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .addConverterFactory(converterFactory)
                .build()
                .create(CityguideClient::class.java)
        }
    }

}

// null and unknown values are read and written as UNKNOWN
private fun reservationUnavailableReasonJsonAdapter(): JsonAdapter<ReservationUnavailableReason> {
    // Unknown string names map to UNKNOWN, but a non-string token such as a number still makes
    // EnumJsonAdapter throw JsonDataException.
    val generatedAdapter = EnumJsonAdapter.create(ReservationUnavailableReason::class.java)
        .withUnknownFallback(ReservationUnavailableReason.UNKNOWN)

    return object : JsonAdapter<ReservationUnavailableReason>() {
        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader): ReservationUnavailableReason {
            // JSON null is handled before delegating, because EnumJsonAdapter with a fallback
            // throws on a NULL token instead of applying the fallback.
            if (reader.peek() == JsonReader.Token.NULL) {
                // Consumes the null so the reader moves past this value; returning without it
                // would leave the token for the next read.
                reader.nextNull<Unit>()
                return ReservationUnavailableReason.UNKNOWN
            } else {
                // The elvis covers a null return from the Java adapter, so the non-null return
                // type always holds.
                return generatedAdapter.fromJson(reader) ?: ReservationUnavailableReason.UNKNOWN
            }
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, value: ReservationUnavailableReason?) {
            // A null value is written as UNKNOWN's JSON name, so this adapter never writes a JSON
            // null.
            generatedAdapter.toJson(writer, value ?: ReservationUnavailableReason.UNKNOWN)
        }
    }
}
