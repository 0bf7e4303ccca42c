/*
 * Builds the dashboard screen: a grid of section tiles plus toolbar menu items, all taken from
 * view-model LiveData that is read once with observeOnce. The widget provider w sets up the grid,
 * and its loadData calls showData. showData orders the sections by the saved dashboard map,
 * filters them, starts the item-count load, then builds one widget per tile. Menu items and tiles
 * are skipped or made non-clickable when the instance is a DashboardEditFragment. The column count
 * from dashboarLayoutUtils drives the grid span, the tile width and the slicing of the background
 * bitmap.
 */
package cz.jalmevel.cityguide.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.kotlin_utils.BackgroundImageCut
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DashboardLayoutUtils
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlin.comparisons.compareValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class DashboardFragment : BaseDynamicWidgetFragmentV2() {

    var dashboarLayoutUtils = DashboardLayoutUtils()

    /**
     * Empty hook that initAdditional calls last, so an override can change any grid setting made
     * before it.
     */
    open fun addToInitAdditional(w: BaseWidgetProvider2) {

    }

    fun handleDevMenuItems() {

    }

    /**
     * The tint attribute is chosen once, at construction: the big-toolbar tint when c.toolbarType
     * is 1, otherwise the normal toolbar tint.
     */
    private val toolbarItemColor = getThemeColor(
        appContext,
        if (c.toolbarType == 1) R.attr.bigtoolbarMenuItemTint else R.attr.toolbarMenuItemTint
    )

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        super.onCreateOptionsMenu(menu, inflater)

        // The edit variant gets only the menu built by the superclass: no dev, control or section
        // items.
        if (this !is DashboardEditFragment) {

            if (DevPrefs.isDevOrDebug() == true) {
                handleDevMenuItems()
            }

            // A control with a null or blank iconUrl becomes a capitalised text item; any other
            // control becomes an icon item tinted with toolbarMenuItemTint. A null value gives an
            // empty label.
            observeOnce(viewModel.controlsRootActionBar) { controls ->
                controls.forEach {
                    val iconUrl = it.iconUrl
                    if (iconUrl.isNullOrBlank()) {
                        createCapitalTextMenuItem(it.value ?: "") { onCreateOptionsMenuControlTextAction(this, it) }
                    } else {
                        createMenuItem(
                            it.value ?: "",
                            Icon(
                                it.iconUrl, getThemeColor(appContext, R.attr.toolbarMenuItemTint)
                            ).drawable,
                            it.value ?: ""
                        ) { onCreateOptionsMenuControlAction(this, it) }
                    }
                }
            }

            // A null sections list adds no items.
            observeOnce(viewModel.sectionsActionBar) { sections ->
                sections?.forEach {
                    createMenuItem(
                        it.title ?: "",
                        Icon(
                            it.iconUrl, getThemeColor(appContext, R.attr.toolbarMenuItemTint)
                        ).drawable
                    ) { onCreateOptionsMenuSectionAction(this, it) }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val w = object : BaseWidgetProvider2() {

        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun loadData() {
            super.loadData()
            showData()
        }

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            rootView?.setBackgroundColor(Color.WHITE)
            recyclerView?.setPadding(getDp(8), getDp(8), getDp(8), getDp(8))
            // The span must equal the column count that showData uses for tile width and bitmap
            // slicing, or tiles and image pieces will not line up.
            layoutManager = GridLayoutManager(
                context,
                dashboarLayoutUtils.numberOfComlumns()
            )

            addToInitAdditional(this)
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {

        // Shows the big toolbar here instead of the superclass navigation. The status bar colour
        // changes only when sectionColorDark is non-null.
        if (c.bigToolbarOnlyDashboard) {
            (activity as? MainActivity)?.showBigToolbar(0, sectionTitle, false, c.toolbarSize, if (c.toolbarType == 3) null else R.drawable.bigtoolbar_image, 0, true)
            sectionColorDark?.let {
                activity.window.statusBarColor = it
            }
            (activity as? MainActivity)?.hideStatusBar(false)
        } else {
            super.prepareNavigation(activity)
        }

        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    /**
     * runBlocking does not return until the job launched on Dispatchers.Default finishes, so the
     * calling thread waits for loadItemCountAction to complete.
     */
    fun loadItemCount(sections: List<SectionBrief>) = runBlocking {
        launch(Dispatchers.Default) {
            loadItemCountAction(this@DashboardFragment, sections)
        }
    }

    open fun additionalFunToShowData(sections: List<SectionBrief>) {
        loadItemCount(sections)
    }

    @SuppressLint("NewApi")
    override fun showData() {
        observeOnce(viewModel.sectionsDashboard) {

            val showHidden = TicketProfiPrefs.showHidden()
            val sectionOrderMap = CityguidePrefs.loadDashboardMap()
            // An empty saved map gives 0, so sections that have no saved position start at an
            // offset of 1.
            val maxSectionId = sectionOrderMap.values.maxOrNull() ?: 0
            val unknownSectionOffset = maxSectionId + 1
            // Sections with a saved position sort by that value, and all others sort after them by
            // offset plus sortIndex, with 1000 when sortIndex is null. Example: map {A:0, B:3}
            // gives offset 4, so C with sortIndex 2 gets 6 and D with no sortIndex gets 1004,
            // giving A, B, C, D.
            val sectionsOrdered = it.sortedWith(object : Comparator<SectionBrief> {
                override fun compare(a: SectionBrief, b: SectionBrief): Int {
                    val aval = if (sectionOrderMap.containsKey(a.guid)) sectionOrderMap[a.guid] else (unknownSectionOffset + (a.sortIndex ?: 1000))
                    val bval = if (sectionOrderMap.containsKey(b.guid)) sectionOrderMap[b.guid] else (unknownSectionOffset + (b.sortIndex ?: 1000))
                    return compareValues(aval, bval)
                }
            })
            // Unless showHidden is set, only sections of type DASHBOARD are kept.
            val sectionsHiddenChecked = sectionsOrdered.filter { showHidden || it.type == SectionType.DASHBOARD.value }
            additionalFunToShowData(sectionsHiddenChecked)

            // When a custom tile scheme is set, one extra tile is appended after the sections.
            val useEmptyDummyTile = c.customDasboardTileScheme != null

            val columns = dashboarLayoutUtils.numberOfComlumns()
            val width = dashboarLayoutUtils.tileWidth(columns)

            val listModel = MyDynamicWidgetListModel()
            val countOfAll = sectionsHiddenChecked.size + if (useEmptyDummyTile) 1 else 0
            // Ceiling division: 7 tiles in 3 columns gives 2 + 1 = 3 rows.
            val rows = (countOfAll / columns) + if (countOfAll % columns != 0) 1 else 0
            // The background image is cut into columns × rows pieces, one per grid cell.
            val bitmapCutter = if (c.tileBackgroundBitmapRes != null) {
                BackgroundImageCut(
                    c.tileBackgroundBitmapRes!!,
                    columns,
                    rows
                )
            } else {
                null
            }
            val clickable = this !is DashboardEditFragment
            var cnt = 0
            sectionsHiddenChecked.forEach {

                val controls = it.controls
                // Only the first NEW_BADGE control counts.
                val badgeControl = controls?.firstOrNull {
                    it.type == ControlType.NEW_BADGE.value
                }
                // Badge text is the badge control's name if present, else the section's
                // newCountMap count, where a count of 0 or a missing count gives "". A named badge
                // control also switches to the "new" badge colours. The piece is taken at column
                // cnt % columns and row cnt / columns, so cnt 4 with 3 columns uses (1, 1).
                listModel.add(dashboarLayoutUtils.getWidget(
                    it,
                    navigator,
                    columns,
                    width,
                    badgeControl?.name
                        ?: viewModel.newCountMap?.get(it.guid)?.toString().let { count ->
                            if (count == "0") ""
                            else viewModel.newCountMap?.get(it.guid)?.toString()
                        } ?: "",
                    ColorsUtils.colorFromRGB(if (badgeControl?.name != null) RC_UI.colors.badgeNewTintColor else RC_UI.colors.badgeTintColor),
                    ColorsUtils.colorFromRGB(if (badgeControl?.name != null) RC_UI.colors.badgeNewBackgroundColor else RC_UI.colors.badgeBackgroundColor),
                    bitmapCutter?.get(cnt % columns, cnt / columns)
                , clickable))
                // cnt advances only for section tiles, so the dummy tile gets no bitmap piece.
                cnt++
            }

            // The dummy tile is a fresh SectionBrief whose url and title are both the scheme, with
            // no badge text and the "new" badge colours.
            if (useEmptyDummyTile) {
                listModel.add(dashboarLayoutUtils.getWidget(
                    SectionBrief().apply {
                        url = c.customDasboardTileScheme
                        title = c.customDasboardTileScheme
                    },
                    navigator,
                    columns,
                    width,
                    null,
                    ColorsUtils.colorFromRGB(RC_UI.colors.badgeNewTintColor),
                    ColorsUtils.colorFromRGB(RC_UI.colors.badgeNewBackgroundColor),
                    null
                , clickable))
            }

            // Nothing is shown if the adapter has not been created yet.
            w.adapter?.updateData(listModel)
        }
    }
}
