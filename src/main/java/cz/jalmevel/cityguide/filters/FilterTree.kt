/*
 * Works out which of a section's filter options are selected, so the map can apply them: styles as
 * a list of values, and layers as a map from value to shown.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.preparator.Option

// A section's map filter choices (style or layer options) and which of them the user selected.
class FilterTree(val sectionGuid: Long, val options: List<Option>, private val usage: String) {
    var showFilterDialog: (() -> Unit)? = null

    /**
     * Read from FilterPrefs on every access; layers ask for all options as the default, and values
     * are lowercased so the checks below ignore case.
     */
    private val selected: Set<String>
        get() = FilterPrefs.loadFromSharedPrefs(sectionGuid, options, allOptionsAsDefault = usage == LAYERS, customPostfix = usage).selected
            .map { it.lowercase(FilterPrefs.locale) }.toSet()

    // The selected options' values as written (style URIs keep their case).
    val selectedValueForMapStyles: List<String>
        get() = selected.let { s -> options.mapNotNull { it.value }.filter { s.contains(it.lowercase(FilterPrefs.locale)) } }

    // Each layer option's value (comma-separated layer names) and whether it is shown.
    val valuesForMapLayers: Map<String, Boolean>
        get() = selected.let { s -> options.mapNotNull { it.value }.associateWith { s.contains(it.lowercase(FilterPrefs.locale)) } }

    companion object {
        const val STYLES = "styles"
        const val LAYERS = "layers"
    }
}
