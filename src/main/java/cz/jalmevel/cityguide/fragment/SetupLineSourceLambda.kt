package cz.jalmevel.cityguide.fragment

import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/**
 * Function is used by SectionMapFragment to set up the line layer, hidden by default
 */
internal object SetupLineSourceLambda : (LineLayerDsl) -> Unit {
    override fun invoke(lineLayer: LineLayerDsl) {
        lineLayer.lineWidth(4.0)
        lineLayer.lineColor("#AA0000")
        // Layer starts hidden; something must set visibility to VISIBLE before the line shows.
        lineLayer.visibility(Visibility.NONE)
    }
}
