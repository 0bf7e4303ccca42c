/*
 * Builds the dashboard's section tiles for a dynamic widget list. The caller reads the column
 * count, turns it into a width with tileWidth and passes both to getWidget. getWidget wraps the
 * section in a TileWidget with 2 dp padding, an accessibility description and an optional click
 * that navigates to the section. bind then makes the tile square and fills the icon, title, badge
 * and background.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The dashboard grid: columns, tile size and the tile of a section.
class DashboardLayoutUtils {

    /**
     * Read from resources, so the column count can differ per screen configuration.
     */
    fun numberOfComlumns() = appContext.resources.getInteger(R.integer.dashboard_columns)

    // Square tiles filling the screen's width (less the grid's 8 dp padding).
    fun tileWidth(columns: Int) = (appContext.resources.displayMetrics.widthPixels - getDp(16)) / columns

    /**
     * The description joins the title with a non-empty badge, e.g. "Parking, 3". Without
     * clickable, the tile gets no click listener.
     */
    fun getWidget(section: SectionBrief, navigator: NavigationController?, columns: Int, width: Int, badge: String?,
                  badgeTint: Int?, badgeBackground: Int?, background: Bitmap?, clickable: Boolean): MyDynamicWidget<*> =
        TileWidget(section, width, badge, badgeTint, badgeBackground, background).apply {
            paddingLeftPx = getDp(2); paddingTopPx = getDp(2); paddingRightPx = getDp(2); paddingBottomPx = getDp(2)
            accessibilityContentDescription = listOfNotNull(section.title, badge?.takeIf { it.isNotEmpty() }).joinToString(", ")
            if (clickable) onClickListener = { navigator?.navigate(section) }
        }

    class TileWidget(val section: SectionBrief, val width: Int, val badge: String?, val badgeTint: Int?,
                     val badgeBackground: Int?, val background: Bitmap?) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
        override val viewLayoutId = R.layout.widget_dashboard_tile

        override fun bind(holder: DynamicViewHolder) {
            val v = holder.itemView
            // The height equals the given width, so with tileWidth each tile is square. For
            // example, a 1080 px screen with 16 dp = 48 px at 3x density and 3 columns gives (1080
            // - 48) / 3 = 344 px.
            v.layoutParams = v.layoutParams.apply { height = this@TileWidget.width }
            background?.let { v.findViewById<ImageView>(R.id.tileBackground).setImageBitmap(it) }
            v.findViewById<ImageView>(R.id.tileIcon).setImageDrawable(Icon(section.iconUrl).drawable)
            v.findViewById<TextView>(R.id.tileTitle).text = section.title
            v.findViewById<TextView>(R.id.tileBadge).apply {
                // Hidden for a null or empty badge; colours are applied only when given.
                visible(!badge.isNullOrEmpty())
                text = badge
                badgeTint?.let { setTextColor(it) }
                badgeBackground?.let { setBackgroundColor(it) }
            }
        }
    }
}
