/*
 * Has no properties, so its generated adapter keeps nothing from the JSON.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OldTicketing
