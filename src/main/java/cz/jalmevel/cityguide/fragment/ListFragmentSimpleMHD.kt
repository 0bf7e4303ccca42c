/*
 * A departure board for one bus-stop item passed in the arguments. showData finds the stop id
 * among the item's attributes, then asks the departures service using that id and the item's guid.
 * Each departure attribute whose value splits into at least five semicolon-separated parts becomes
 * one text row built from the first four parts. Pulling to refresh runs showData again.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// The next departures from a bus stop item, asked of the departures service; pull to refresh.
class ListFragmentSimpleMHD : BaseDynamicWidgetFragmentV2() {

    companion object {
        private const val ITEM = "ITEM"

        fun newInstance(item: ItemFull) = ListFragmentSimpleMHD().apply {
            arguments = Bundle().apply { putSerializable(ITEM, item) }
        }
    }

    /**
     * The cast has no question mark, so a missing ITEM argument throws.
     */
    private val item get() = requireArguments().getSerializable(ITEM) as ItemFull

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = item.title.orEmpty()
        w.swipeToRefresh { showData() }
    }

    override fun showData() {
        super.showData()
        // An item without a stop-id attribute sends an empty id.
        val busStopId = item.attributes.firstOrNull { it.type == AttributeType.BUSSTOP_ID.type }?.value ?: ""
        w.showLoading()
        CityguideClient.instance.getBusDeparts(RC.departuresUrl, busStopId, item.guid.toString()).observe(viewLifecycleOwner) { response ->
            w.hideLoading()
            val departs = (response as? ApiSuccessResponse)?.body?.entities?.attribute
                ?.filter { it.type == AttributeType.BUSSTOP_DEPART.type }?.mapNotNull { it.value?.split(";")?.takeIf { p -> p.size >= 5 } }
            val model = MyDynamicWidgetListModel()
            if (departs.isNullOrEmpty()) {
                // null means there was no successful response, and an empty list means a
                // successful response with no usable departures.
                model.add(TextWidget().apply { setText(getString(if (departs == null) R.string.mhd_unavailable else R.string.mhd_no_depart)) })
            }
            departs?.forEach {
                model.add(TextWidget().apply { setText(getString(R.string.mhd_row, it[0], it[1], it[2], it[3])) })
            }
            w.adapter?.updateData(model)
        }
    }
}
