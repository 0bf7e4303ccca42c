/*
 * Navigation helpers: a base class holding a container id and a fragment manager, a function that
 * clears the back stack, and a reflective fragment factory keyed by a string resource.
 */
package cz.jalmevel.cityguide

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

// Argument of a root screen: its toolbar offers no back arrow.
const val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"

// Moves fragments in and out of one container of one fragment manager.
open class FragmentNavigator(val containerId: Int, val fragmentManager: FragmentManager)

// Pops the whole back stack at once.
fun FragmentManager.clearStack(): FragmentManager {
    if (backStackEntryCount > 0) {
        // Popping the bottom entry inclusively removes it and everything above it in one
        // synchronous call; an empty stack is left alone.
        popBackStackImmediate(getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
    return this
}

// A new instance of the fragment class named by the string resource, or null when it cannot be made.
fun Context.getFragmentX(classNameRes: Int): Fragment? = try {
    Class.forName(getString(classNameRes)).newInstance() as? Fragment
} catch (e: Exception) {
    e.printStackTrace()
    null
}
