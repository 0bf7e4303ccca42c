package cz.jalmevel.cityguide.fragment

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

/**
 * Function is used by SectionMapFragment to configure the symbol GeoJSON source.
 * It sets no options, so the source keeps its defaults.
 */
internal object SetupSymbolSourcesLambda : (GeoJsonSource.Builder) -> Unit {
    /**
     * Empty body: the builder is passed through unchanged.
     */
    override fun invoke(builder: GeoJsonSource.Builder) {
    }
}
