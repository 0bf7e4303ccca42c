/*
 * Base for MainActivity's screens: it keeps the section title and colours for the toolbar, shares
 * the activity's CityguideViewModel, and offers helpers to add menu items. onCreate asks for an
 * options menu, and onCreateOptionsMenu clears that menu and keeps it. The create helpers add to
 * the kept menu, so they return null until it exists.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

// A screen of MainActivity: its toolbar, its menu items and the shared view model.
open class BaseFragment : Fragment() {
    open var sectionTitle: String = ""
    /**
     * Read from the theme through appContext when the fragment is constructed; a subclass may set
     * another colour.
     */
    var sectionColor: Int = appContext.getThemeColor(R.attr.defaultSectionColor)
    var sectionColorDark: Int? = null
    open var fullControlDisabled = false

    // One view model for all screens of the activity.
    val viewModel: CityguideViewModel by lazy { ViewModelProvider(requireActivity())[CityguideViewModel::class.java] }

    /**
     * Null when the fragment is not attached to a MainActivity.
     */
    val navigator: NavigationController?
        get() = (activity as? MainActivity)?.navigator

    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and menu stays null.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the toolbar is set again whenever the user returns to this
        // screen.
        prepareNavigation(requireActivity())
    }

    // The toolbar in the section's colour and title, with a back arrow unless this is a root screen.
    open fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) != true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing drops items already in the menu before this screen adds its own.
        menu.clear()
        this.menu = menu
    }

    fun createMenuItem(title: String, icon: Drawable?, contentDescription: String? = null, onClickItemListener: () -> Unit): MenuItem? =
        menu?.add(title)?.apply {
            setIcon(icon)
            contentDescription?.let { setContentDescription(it) }
            // With an icon the item always shows in the toolbar; without one it goes to the
            // overflow menu.
            setShowAsAction(if (icon != null) MenuItem.SHOW_AS_ACTION_ALWAYS else MenuItem.SHOW_AS_ACTION_NEVER)
            // Returning true marks the click as handled.
            setOnMenuItemClickListener { onClickItemListener(); true }
        }

    // A filter's menu item (the advanced map's style and layer filters); shown as its icon.
    fun createBadgedMenuItem(title: String, iconDrawable: Drawable?, onClickItemListener: () -> Unit): MenuItem? =
        createMenuItem(title, iconDrawable, onClickItemListener = onClickItemListener)

    fun createCapitalTextMenuItem(title: String, onClickItemListener: () -> Unit): MenuItem? =
        menu?.add(title.uppercase())?.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { onClickItemListener(); true }
        }

    fun clearMenu() {
        menu?.clear()
    }

    // A message with an undo action; onUndo runs when the user takes it back.
    fun showUndoSnackbar(msg: String, onUndo: () -> Unit) {
        // Nothing is shown when the fragment has no view.
        view?.let { Snackbar.make(it, msg, Snackbar.LENGTH_LONG).setAction(R.string.undo) { onUndo() }.show() }
    }
}
