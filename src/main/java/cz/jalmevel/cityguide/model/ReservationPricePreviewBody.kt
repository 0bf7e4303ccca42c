/*
 * Wraps the preview under the price_preview JSON key, one level down.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewBody (
	@Json(name="price_preview") var pricePreview : ReservationPricePreview?
)
