package cz.jalmevel.et_kutils.widgetBase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager

/**
 * The view of a widget screen: a recycler of widgets under pull-to-refresh, with a loading
 * indicator. The host fragment calls [onCreateView], then [loadData] once its view is ready.
 * The adapter outlives the view, so a screen back from the back stack shows its rows again.
 */
open class BaseWidgetProvider2(val widgetFragment: IBaseWidgetFragment? = null) : IBaseWidgetFragment {
    var rootView: View? = null
    var recyclerView: RecyclerView? = null
    var swipeLayout: SwipeRefreshLayout? = null
    var progressBar: ProgressBar? = null
    var adapter: MyDynamicWidgetRecyclerAdapter? = null
    private var onRefresh: (() -> Unit)? = null

    var layoutManager: RecyclerView.LayoutManager? = null
        set(value) {
            field = value
            recyclerView?.layoutManager = value
        }

    /** Whether a screen reader announces the rows as a list. */
    open val accessibilityIsList = false

    open fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(rootView!!.context, MyMapperContext())

    open fun initAdditional() {}

    open fun loadData() {}

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.etkutils_widget_provider, container, false)
        rootView = root
        recyclerView = root.findViewById(R.id.recyclerView)
        swipeLayout = root.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).apply { isEnabled = false }
        progressBar = root.findViewById(R.id.progressBar)
        layoutManager = EtAccessibilityLinearLayoutManager(root.context, accessibilityIsList)
        adapter = adapter ?: createAdapter()
        recyclerView?.adapter = adapter
        onRefresh?.let { swipeToRefresh(it) }
        initAdditional()
        return root
    }

    /** Turns pull-to-refresh on, running [onRefresh] on each pull. */
    fun swipeToRefresh(onRefresh: () -> Unit) {
        this.onRefresh = onRefresh
        swipeLayout?.isEnabled = true
        swipeLayout?.setOnRefreshListener { onRefresh() }
    }

    /** Leaves room for a scrolling bar of [heightPx] over the list's top. */
    fun setScrollBarHeight(heightPx: Int) {
        recyclerView?.clipToPadding = false
        recyclerView?.setPadding(recyclerView!!.paddingLeft, heightPx, recyclerView!!.paddingRight, recyclerView!!.paddingBottom)
    }

    override fun showLoading() {
        progressBar?.visible(true)
    }

    override fun hideLoading() {
        progressBar?.visible(false)
        swipeLayout?.isRefreshing = false
    }
}
