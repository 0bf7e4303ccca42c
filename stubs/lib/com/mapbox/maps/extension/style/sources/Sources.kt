// Stand-in for Mapbox Maps v10's style sources (not served by the Maven registry): sources kept as data in their style.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

open class Source(val sourceId: String)

fun Style.addSource(source: Source) {
    /**
     * A repeated id replaces the earlier source here, while Mapbox's style rejects it.
     */
    sources[source.sourceId] = source
}

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? = getSource(sourceId) as? T

fun Style.getSource(sourceId: String): Source? = sources[sourceId]
