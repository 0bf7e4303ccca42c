package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

// What the NIA sign-in answers: the access token create_token exchanges for the service's own token.
data class NiaEnvelope(@Json(name = "access_token") var accessToken: String? = null)
