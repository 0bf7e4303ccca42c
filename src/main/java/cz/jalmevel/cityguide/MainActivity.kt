/*
 * Single activity that hosts every screen in R.id.container and owns the shared chrome: the plain
 * toolbar, the tall picture toolbar and the bottom tab bar. On a fresh start it fetches
 * RemoteConfig on a background thread. Whenever the navigator reports no dashboard, it shows a
 * progress bar, runs the preparator import and opens the dashboard once the import leaves LOADING.
 * Screens drive the chrome through showToolbar, showBigToolbar, hideToolbar, hideStatusBar and
 * handleBottomNavigation. Intents from onCreate and onNewIntent go to the fragment currently in
 * the container.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomnavigation.BottomNavigationView

import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.visible

// The fragment generation's host: imports the preparator data, then runs NavigationController over
// R.id.container from the dashboard; the screens set its toolbar and bottom navigation.
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; as a lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigator: NavigationController

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val bigToolbar by lazy { findViewById<View>(R.id.bigToolbar) }
    private val bottomNavigation by lazy { findViewById<BottomNavigationView>(R.id.bottomNavigation) }
    /**
     * True while this activity's own toolbar is the action bar; setSupportActionBar keeps it
     * current, and showToolbar reads it to take the action bar back.
     */
    private var ownToolbar = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        navigator = NavigationController(supportFragmentManager, R.id.container)
        setupBottomNavigation()
        // Skipped when the activity is recreated from saved state, so a rotation does not start
        // another fetch; fetch() blocks on the network, hence its own thread, and its result is
        // not read here.
        if (savedInstanceState == null) {
            Thread { RemoteConfig.fetch() }.start()
        }
        // On recreation the dashboard may already be in the container, and then the import is not
        // run again.
        if (!navigator.isDashboardAdded()) {
            findViewById<View>(R.id.importProgressBar).visible(true)
            CityguidePreparatorRepository().import().observe(this) {
                // The observer fires for every status; success and error both end the wait, and
                // the second dashboard check keeps a later emission from adding a second
                // dashboard.
                if (it.status != Status.LOADING && !navigator.isDashboardAdded()) {
                    findViewById<View>(R.id.importProgressBar).visible(false)
                    navigator.navigateToDashboard(this)
                }
            }
        }
        // The launching intent is handled too, not only those that arrive later through
        // onNewIntent; if the container holds no BaseDynamicWidgetFragmentV2 yet, the safe cast
        // yields null and the intent is dropped.
        onIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onIntent(intent)
    }

    // Hands an intent (a link, a payment's return) to the screen shown.
    private fun onIntent(intent: Intent?) {
        (supportFragmentManager.findFragmentById(R.id.container) as? BaseDynamicWidgetFragmentV2)?.onIntent(intent)
    }

    // The dashboard is the root: back there leaves the app.
    override fun onBackPressed() {
        // With one back stack entry or none, popping would leave nothing to show, so the activity
        // finishes instead.
        if (supportFragmentManager.backStackEntryCount <= 1) finish() else super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves exactly like back, including finishing at the root.
        onBackPressed()
        return true
    }

    // The map screens put their own toolbar in as the action bar; the next screen that shows the toolbar takes it back.
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // Identity comparison: any other toolbar, or null, marks the action bar as borrowed.
        ownToolbar = toolbar === this.toolbar
    }

    /**
     * Resets the chrome to the plain toolbar: takes the action bar back if it is borrowed, hides
     * the big toolbar and the divider, then applies color, elevation in dp, title and up arrow,
     * and sets fullscreen. A sectionColor of 0 falls back to the theme's primaryEtColor, so a
     * section with no color still gets the theme color.
     */
    fun showToolbar(sectionColor: Int = getThemeColor(this, R.attr.primaryEtColor), sectionTitle: String? = null,
                    hasBackButton: Boolean = true, toolbarElevation: Int = 0, fullScreen: Boolean = false) {
        if (!ownToolbar) setSupportActionBar(toolbar)
        bigToolbar.visible(false)
        findViewById<View>(R.id.toolbarDivider).visible(false)
        toolbar.visible(true)
        toolbar.setBackgroundColor(if (sectionColor == 0) getThemeColor(this, R.attr.primaryEtColor) else sectionColor)
        toolbar.elevation = getDp(toolbarElevation).toFloat()
        supportActionBar?.title = sectionTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(hasBackButton)
        hideStatusBar(fullScreen)
    }

    fun showToolbar(title: String?, withDivider: Boolean = false, showBackButton: Boolean = true) {
        // The main overload always hides the divider, so the divider is set only after it returns.
        showToolbar(sectionTitle = title, hasBackButton = showBackButton)
        findViewById<View>(R.id.toolbarDivider).visible(withDivider)
    }

    fun hideToolbar() {
        toolbar.visible(false)
        bigToolbar.visible(false)
    }

    // The tall toolbar with a picture under the title (the dashboard's); toolbarSize in dp.
    fun showBigToolbar(sectionColor: Int, sectionTitle: String?, hasBackButton: Boolean, toolbarSize: Int, imageRes: Int?,
                       toolbarElevation: Int, showTitle: Boolean) {
        // The plain toolbar gets no title here, so the title appears only in bigToolbarTitle, and
        // only when showTitle is true.
        showToolbar(sectionColor, null, hasBackButton, toolbarElevation)
        bigToolbar.visible(true)
        // Assigning layoutParams again, not just changing them, makes the view request a new
        // layout; for example, toolbarSize 200 becomes 200 dp converted to pixels.
        bigToolbar.layoutParams = bigToolbar.layoutParams.apply { height = getDp(toolbarSize) }
        // A null imageRes clears any earlier picture.
        findViewById<ImageView>(R.id.bigToolbarImage).setImageDrawable(imageRes?.let { getDrawable(it) })
        findViewById<TextView>(R.id.bigToolbarTitle).text = if (showTitle) sectionTitle else null
    }

    fun hideStatusBar(hide: Boolean) {
        if (hide) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    // The tab bar of the TABBAR sections, where the configuration has one and the screen wants it.
    fun handleBottomNavigation(show: Boolean) {
        // Three conditions must all hold: the screen asks for the bar, RC.hasTabBar is set, and
        // the menu has items. An empty menu keeps the bar hidden even when asked.
        bottomNavigation.visible(show && RC.hasTabBar && bottomNavigation.menu.size() > 0)
    }

    private fun setupBottomNavigation() {
        // Scoped to the activity, so fragments that ask ViewModelProvider with this activity get
        // the same CityguideViewModel instance.
        val viewModel = ViewModelProvider(this)[CityguideViewModel::class.java]
        viewModel.sectionsTabbar.observe(this) { sections ->
            bottomNavigation.menu.clear()
            // The menu is rebuilt on every emission. Only the first five sections get items, which
            // fits the at most five items a BottomNavigationView accepts. Each item's id and order
            // are its index in the list.
            sections.take(5).forEachIndexed { i, s -> bottomNavigation.menu.add(0, i, i, s.title) }
            // The listener captures this emission's list, so item ids index the very sections the
            // menu was built from; an id with no section navigates nowhere.
            bottomNavigation.setOnItemSelectedListener { item ->
                sections.getOrNull(item.itemId)?.let { navigator.navigate(it) }
                // Returning true lets the bar show the tapped item as selected.
                true
            }
        }
    }
}
