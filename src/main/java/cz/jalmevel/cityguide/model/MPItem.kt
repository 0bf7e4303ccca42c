/*
 * Marketplace data classes read from JSON: each item, its coordinates, the actions a user may take
 * and the filter categories. Every property is nullable with a default, so missing keys give null
 * and a no-argument constructor exists on the JVM. Serializable lets these objects be put into
 * Intent extras or Bundles.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import java.io.Serializable

// A marketplace item of a section (its slug): an offer with its place, category and contact.
data class MPItem(
    var id: Long? = null,
    var slug: String? = null,
    var title: String? = null,
    var text: String? = null,
    var category: String? = null,
    var price: String? = null,
    var contact: String? = null,
    var color: String? = null,
    @Json(name = "icon_url") var iconUrl: String? = null,
    @Json(name = "thumbnail_url") var thumbnailUrl: String? = null,
    var location: MPLocation? = null,
    var rating: Double? = null
) : Serializable

/**
 * Nullable latitude and longitude as the JSON gives them; either may be missing on its own.
 */
data class MPLocation(var latitude: Double? = null, var longitude: Double? = null) : Serializable

// What a user may do in the section (add an item), and whether it needs a signed-in user.
data class MPBasicConf(@Json(name = "actions_available") var actionsAvailable: List<MPAction>? = null) : Serializable

data class MPAction(
    @Json(name = "action_type") var actionType: MPActionType? = null,
    @Json(name = "authorization_type") var authorizationType: MPAuthorizationType? = null
) : Serializable

enum class MPActionType { ADD }

enum class MPAuthorizationType { NONE, LOGIN_REQUIRED }

// The categories the items are filtered by.
data class MPFilterConf(var categories: List<MPCategory>? = null) : Serializable

data class MPCategory(var id: String? = null, var title: String? = null) : Serializable
