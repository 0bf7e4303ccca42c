package cz.jalmevel.et_kutils.widgetBase

import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Detail screens show text blocks as widgets and refresh their lists with diff updates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WidgetListTest {

    @Test
    fun textBlocksFromHtmlBecomeWidgets() {
        val json = HTMLParser().parseToString("<h2>Title</h2><p>See <a href=\"/x\">this</a></p><img src=\"a.png\">")
        val widgets = BlockRenderer.getWidgetsFromJson(json)
        assertEquals(listOf(TextWidget::class, TextWidgetWithChromeTab::class, ImageWidget::class), widgets.map { it::class })
        assertEquals("Title", (widgets[0] as TextWidget).text)
        assertEquals(emptyList<Any>(), BlockRenderer.getWidgetsFromJson("not json"))
    }

    @Test
    fun diffUpdateRebindsOnlyChangedRows() {
        fun model(vararg rows: Pair<String, String>) = MyDynamicWidgetListModel().apply {
            rows.forEach { (id, text) -> add(TextWidget(id).apply { this.text = text }) }
        }
        val adapter = MyDynamicWidgetRecyclerAdapter(RuntimeEnvironment.getApplication(), MyMapperContext())
        adapter.updateData(model("a" to "1", "b" to "2"))
        val events = ArrayList<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { events.add("changed $start") }
            override fun onItemRangeInserted(start: Int, count: Int) { events.add("inserted $start") }
            override fun onItemRangeRemoved(start: Int, count: Int) { events.add("removed $start") }
        })
        adapter.updateDataUsingDiffByIdStr(model("a" to "1", "b" to "3", "c" to "4"))
        assertEquals(listOf("inserted 2", "changed 1"), events)
        assertEquals(3, adapter.itemCount)
    }
}
