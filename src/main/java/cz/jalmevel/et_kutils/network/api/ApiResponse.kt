package cz.jalmevel.et_kutils.network.api

import retrofit2.Response

/**
 * Result of a Retrofit call: success with a body, an empty success (204 or no body), or an error
 * with the server's error body (or the failure's message), the HTTP code and the exception.
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> =
            ApiErrorResponse(error.message ?: "unknown error", null, error)

        fun <T> create(response: Response<T>): ApiResponse<T> {
            if (response.isSuccessful) {
                val body = response.body()
                return if (body == null || response.code() == 204) ApiEmptyResponse() else ApiSuccessResponse(body)
            }
            val msg = response.errorBody()?.string()
            return ApiErrorResponse(if (msg.isNullOrEmpty()) response.message() else msg, response.code())
        }
    }
}

class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(val errorMessage: String, val code: Int? = null, val exception: Throwable? = null) : ApiResponse<T>()
