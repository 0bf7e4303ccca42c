/*
 * Keeps the filter option values a user has checked for one guide section, saves them to shared
 * preferences, and decides which items pass the filter. Selected values are stored lowercased with
 * a Czech locale, and every lookup lowercases the same way. Each add or remove method changes the
 * selected set in place, then builds a new instance over that same set. The constructor saves the
 * set and regroups it for shouldShowItem. A separate seen-options set, read on load and extended
 * by optionNoticed, yields the third-level values not yet noticed.
 */
package cz.jalmevel.cityguide

import android.content.Context
import android.content.SharedPreferences
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Option
import java.util.Locale

class FilterPrefs private constructor(val sectionGuid: Long, private val options: List<Option> = ArrayList(),
                                      val newOptionsPredicates: List<String> = ArrayList(),
                                      val selected: MutableSet<String> = LinkedHashSet(),
                                      saveToSharedPrefs: Boolean = true,
                                      val customPostfix: String? = null) {


    /**
     * Built once from options and selected at construction. Later changes to selected do not reach
     * it, which is why each mutator returns a fresh instance.
     */
    private val flattened = flattenOptions()

    init {
        if (saveToSharedPrefs) {
            synchronizeToSharedPrefs()
        }
    }

    companion object {

        val locale = Locale("cs", "CZ")

        /**
         * Created on first use, so App.context() must be ready by then.
         */
        val sharedPref: SharedPreferences by lazy { App.context().getSharedPreferences(App.context().getString(R.string.preference_file_key), Context.MODE_PRIVATE) }

        /**
         * The default set applies only when no selection is stored yet. With allOptionsAsDefault
         * it holds every second-level value, and the result is written back at once.
         */
        fun loadFromSharedPrefs(sectionGuid: Long, options : List<Option>, allOptionsAsDefault: Boolean = false, customPostfix: String? = null): FilterPrefs {
            val cp = if (customPostfix != null) "${customPostfix}_" else ""
            val allSelectedDefault = if (allOptionsAsDefault) options.filter { it.type == OptionType.SECOND_LEVEL_FILTER.value }.map { it.value }.toSet() else emptySet()
            val selectedKey = "{${sectionGuid}_${cp}selected_options"
            // Stored values are kept only if they match a current option value ignoring case, so
            // values of removed options drop out. They are lowercased here to match the lookups.
            val selected = sharedPref.getStringSet(selectedKey, allSelectedDefault)?.filter { s ->
                options.any { it.value?.lowercase(locale) == s.lowercase(locale) }
            }?.map { it.lowercase(locale) }?.toHashSet() ?: HashSet()
            val seenOptionsKey = "{${sectionGuid}_${cp}seen_options"
            val seenOptions = HashSet(sharedPref.getStringSet(seenOptionsKey, emptySet()) ?: emptySet())
            val allPredicates = options.filter { it.type == OptionType.THIRD_LEVEL_FILTER.value }.mapNotNull { it.value }
            // Third-level values missing from the seen set, compared with exact case; values [x,
            // y] with seen {x} give [y].
            val newOptionsPredicates = allPredicates.minus(seenOptions)
            val filterPrefs = FilterPrefs(sectionGuid, options, newOptionsPredicates, selected, false, customPostfix)
            if (allOptionsAsDefault) filterPrefs.synchronizeToSharedPrefs()
            return filterPrefs
        }

        /**
         * Copies the stored set before adding to it, and applies the write asynchronously, unlike
         * the committed selection.
         */
        fun optionNoticed(sectionGuid: Long, s: String, customPostfix: String? = null) {
            val cp = if (customPostfix != null) "${customPostfix}_" else ""
            val key = "{${sectionGuid}_${cp}seen_options"
            val set = HashSet(sharedPref.getStringSet(key, emptySet()) ?: emptySet())
            set.add(s)
            sharedPref.edit().putStringSet(key, HashSet(set)).apply()
        }
    }

    fun getAllFiltersByType(type: Int): List<String> = options.filter { it.type == type }.mapNotNull { it.value }

    /**
     * Returns values in their original case whose lowercase form is selected, in options order.
     */
    fun getSelectedByType(type: Int): List<String> = options.filter { it.type == type }.mapNotNull { it.value }.filter { selected.contains(it.lowercase(locale)) }

    fun synchronizeToSharedPrefs() {
        val cp = if (customPostfix != null) "${customPostfix}_" else ""
        val key = "{${sectionGuid}_${cp}selected_options"
        sharedPref.edit().putStringSet(key, HashSet(selected)).commit()
    }

    /**
     * The returned instance shares this selected set, so this object sees the change too, but only
     * the new one has a regrouped flattened.
     */
    fun addRemoveAndClone(toAdd: String, toRemove: List<String>) : FilterPrefs {
        selected.add(toAdd.lowercase(locale))
        selected.removeAll(toRemove.map { it.lowercase(locale) })
        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected, customPostfix = customPostfix)
    }

    fun removeAddAndClone(toRemove1: String, toRemove2: String, toAdd: List<String>) : FilterPrefs {
        selected.remove(toRemove1.lowercase(locale))
        selected.remove(toRemove2.lowercase(locale))
        selected.addAll(toAdd.map { it.lowercase(locale) })
        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected, customPostfix = customPostfix)
    }

    fun addAndClone(s: String) : FilterPrefs {
        selected.add(s.lowercase(locale))
        return FilterPrefs(sectionGuid, options,newOptionsPredicates, selected, customPostfix = customPostfix)
    }

    fun removeAndCLone(s: String) : FilterPrefs {
        selected.remove(s.lowercase(locale))
        return FilterPrefs(sectionGuid, options,newOptionsPredicates, selected, customPostfix = customPostfix)
    }

    /**
     * Matches the option by display name, ignoring case. If none matches or it has no value,
     * nothing is removed, but a new instance is still built and saved.
     */
    fun removeAndCloneFromChip(chipName: String) : FilterPrefs {
        options.find { it.name?.lowercase(locale) == chipName.lowercase(locale) }?.value?.let {
            // Both forms are removed so the value is cleared in either casing.
            selected.remove(it)
            selected.remove(it.lowercase(locale))
        }
        return FilterPrefs(sectionGuid, options,newOptionsPredicates, selected, customPostfix = customPostfix)
    }

    /**
     * Display names of options whose value is selected in either casing, in options order.
     */
    fun getStringsForChips(): List<String> {
        return options.filter {
            selected.contains(it.value) || selected.contains(it.value?.lowercase(locale))
        }.mapNotNull { it.name }
    }

    /**
     * An item passes if any of its TAG values, lowercased, is in any group. With nothing selected,
     * flattened is empty and every item is hidden.
     */
    fun shouldShowItem(item: ItemFull): Boolean {
        val attrs = item.attributes.filter { it.type == AttributeType.TAG.value }.mapNotNull { it.value }
        flattened.forEach { set ->
            attrs.forEach {
                if (set.contains(it.lowercase(locale))) {
                    return true
                }
            }
        }
        return false
    }

    // Groups the selected option values into sets, starting a new set at each second-level filter
    private fun flattenOptions(): List<Set<String>> {
        val result = ArrayList<Set<String>>()
        var sdt = LinkedHashSet<String>()
        // With options A (second level), b, c, D (second level), e and b, d, e selected, the
        // result is [{b}, {d, e}]. A opens nothing because the group is empty, D closes {b}, and
        // the last group is added after the loop.
        options.forEach { option ->
            if (option.type != null && option.type == OptionType.SECOND_LEVEL_FILTER.value && sdt.isNotEmpty()) {
                result.add(sdt)
                sdt = LinkedHashSet()
            }
            if (option.value != null && selected.contains(option.value.lowercase(locale))) {
                sdt.add(option.value.lowercase(locale))
            }
        }
        if (sdt.isNotEmpty()) {
            result.add(sdt)
        }
        return result
    }

    /**
     * An option without a value is reported unchecked, since selected holds no nulls.
     */
    fun isChecked(headerOpt: Option): Boolean {
        val value = headerOpt.value?.lowercase(locale)
        return selected.contains(value)
    }



}
