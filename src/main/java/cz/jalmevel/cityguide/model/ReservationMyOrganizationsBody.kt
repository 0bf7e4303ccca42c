/*
 * Holds the organizations under "organizations_list". Callers must handle a null list as well as
 * an empty one.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationMyOrganizationsBody(
    @Json(name = "organizations_list") var organizationsList: List<ReservationOrganization>?
)
