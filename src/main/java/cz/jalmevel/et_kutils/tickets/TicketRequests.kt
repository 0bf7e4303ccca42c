package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketUser(
  @Json(name = "login") var login: String?,
  @Json(name = "password") var password: String?,
  @Json(name = "first_name") var firstName: String? = null,
  @Json(name = "email") var email: String? = null
)

data class TicketProfiLoginReq(@Json(name = "user") var user: TicketUser?)

/** The sign-in answer: the token sent with later requests, the user, or the server's error text. */
data class TicketProfiLoginRes(
  @Json(name = "jwt") var jwt: String? = null,
  @Json(name = "data") var data: TicketUser? = null,
  @Json(name = "error") var error: String? = null
)

data class BaseError(@Json(name = "error") var error: String? = null)

data class TicketDraft(
  @Json(name = "category_id") var categoryId: String? = null,
  @Json(name = "text") var text: String? = null,
  @Json(name = "location") var location: Location? = null,
  @Json(name = "status") var status: String? = null
)

data class TicketCommentReq(@Json(name = "text") var text: String?)

data class TicketRes(@Json(name = "body") var body: Body? = null)

data class TicketListRes(@Json(name = "body") var body: BodyList? = null)

// A survey; one bound to a place (latitude, longitude, radius in metres) is answered only once the user was there.
data class Survey2(
  @Json(name = "id") var id: String? = null,
  @Json(name = "title") var title: String? = null,
  @Json(name = "latitude") var latitude: Double? = null,
  @Json(name = "longitude") var longitude: Double? = null,
  @Json(name = "radius") var radius: Int? = null,
  @Json(name = "questions") var questions: List<Survey2Question>? = null,
  var geolocationUnlocked: Boolean = false
)

data class Survey2Question(@Json(name = "id") var id: String? = null, @Json(name = "text") var text: String? = null)

data class Survey2ListRes(@Json(name = "body") var body: Survey2Res? = null)

data class Survey2AnswerData(@Json(name = "question_id") var questionId: String?, @Json(name = "answer") var answer: String?)
