/*
 * Defines the argument key strings for a section map screen and a companion newInstance factory;
 * the class has no members of its own, so everything it offers is reached through its companion
 * object.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ItemFull

import java.util.ArrayList

class SectionMapFragmentOld {

    companion object {
        const val ITEM_FULL = "ITEM_FULL"
        const val ITEM_GUIDS = "ITEM_GUIDS"
        const val SECTION_TITLE = "SECTION_TITLE"
        const val SECTION_COLOR = "SECTION_COLOR"
        const val PATH = "PATH"
        const val SHOW_NAVIGATION = "SHOW_NAVIGATION"

        fun newInstance(items: ArrayList<ItemFull>? = null, itemGuids: ArrayList<Long>? = null, sectionTitle: String, sectionColor: Int?, showNavig: Boolean = false, path: String? = null) =
            SectionMapFragmentOld()
    }


}
