/*
 * Holds the identity-login settings, with built-in defaults for each value. The service URL and
 * the query parameters are built from other fields only once, when the object is created.
 * Deserialization assigns JSON values after that, so the derived values keep their defaults unless
 * the JSON gives them directly.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Nia {
    @Json(name = "base_url")
    var baseUrl: String? = "https://tma.identitaobcana.cz"
    @Json(name = "login_base_url")
    var loginBaseUrl: String? = "https://tnia.identitaobcana.cz"
    @Json(name = "public_key")
    var publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxv+oZ/69lrOvtXmW9UjWZuX9UOdo7Hfq0ePSHICfWjQkgoToQN4ep7IQhSgY/dS8rVfSgYk6noQgeeMemFDiJ+uNGFvyrq6uwUvpQlUimjdgZMgw5J06tgVJLF32FJi98cEU/2M3d7B/opl/TmeY4vWGTErqewGFfOuhPr6KrPXUHfyyiLffgQLZ/LDGpyjZYi6dRqtcPT6g+G5xKsefR/HE0Rn+5YPT/oUv2X1BZdhNr2qrIlx+qy3oPveu3J4RaWb5yZy22pTJybQ8SqHMdBMs31VTazAfOA48/TQiHi2eWsiBguXvxFsojl0zVsrQ20x/Eu/WFoer1cbaTtaIRQIDAQAB"
    @Json(name = "service_provider_base_url")
    var serviceProviderBaseUrl = "https://nia.staging.vendor.example"
    /**
     * Built from the default base URL when the object is created. A base URL read from JSON later
     * does not rebuild this value or the client_id and redirect_uri entries in queryParams.
     */
    @Json(name = "service_provider_url")
    var serviceProviderUrl = "$serviceProviderBaseUrl/api/sep"
    @Json(name = "query_params")
    var queryParams = mapOf(
            Pair("response_type", "code"),
            Pair("scope", "openid"),
            Pair("client_id", "$serviceProviderUrl/@mobile"),
            Pair("redirect_uri", "$serviceProviderUrl/login_result"),
            Pair("acr_values", "loasubstantial")
    )
}
