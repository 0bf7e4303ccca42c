/*
 * Lets the user type a licence plate and fetches the parking prices for the place passed in the
 * arguments, then lists them under the input. Every state is redrawn by show(), which rebuilds the
 * whole widget list from scratch. The first draw has no prices. A click on the button normalises
 * the plate, calls the MPLA client, and redraws with either the priced lines or one failure line.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.EditorInfo

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

// The MPLA parking prices at a place (MPLA_PARKING attribute) for the car whose plate the user enters.
class MplaPriceListFragment : BaseDynamicWidgetFragmentV2(showPtrHandler = false) {

    /**
     * Kept as a field, not built inside show(), so the typed plate survives every redraw of the
     * list.
     */
    private val plateWidget = W.getEditTextWidget(appContext.getString(R.string.mpla_plate), "", InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE)

    override fun showData() {
        sectionTitle = arguments?.getString(TITLE) ?: ""
        // Null draws only the plate field and the button, with no price rows yet.
        show(null)
    }

    /**
     * The list is always rebuilt in the same order: the plate field, the search button, then one
     * text row for each price string.
     */
    private fun show(prices: List<String>?) {
        val model = MyDynamicWidgetListModel()
        model.add(plateWidget)
        model.add(RoundedButtonWidget().apply {
            text = appContext.getString(R.string.mpla_find_price)
            fillColor = sectionColor
            textColor = appContext.getETColor(R.color.white)
            heightPx = 46.dp
            // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the button spans the full width.
            widthPx = -1
            roundRadiusPx = 23f.dp
            setOnClickListener { findPrices() }
        })
        prices?.forEach { model.add(W.baseTextWidget(it)) }
        w.adapter?.updateData(model)
    }

    private fun findPrices() {
        // Spaces are removed and letters are upper-cased, so " ab 12 3c " becomes "AB123C".
        val plate = plateWidget.textValue?.trim()?.replace(" ", "")?.uppercase()
        // A blank plate sends no request and leaves the loading indicator off.
        if (plate.isNullOrEmpty()) return
        w.showLoading()
        // A missing PLACE argument is sent as an empty string rather than stopping the request.
        CityguideClient.mplaInstance.getPriceOnScreet(arguments?.getString(PLACE) ?: "", plate).observeOnce {
            w.hideLoading()
            val prices = (it as? ApiSuccessResponse)?.body?.prices
            // Each price becomes "title: price", with a null part left empty, so title "1 h" and
            // price "20" give "1 h: 20". A failed call or null prices shows the single failure
            // line, but an empty list shows no rows at all.
            show(prices?.map { p -> "${p.title ?: ""}: ${p.price ?: ""}" } ?: listOf(appContext.getString(R.string.mpla_price_failed)))
        }
    }

    companion object {
        private const val PLACE = "PLACE"
        private const val TITLE = "TITLE"

        fun newInstance(place: String, title: String) = MplaPriceListFragment().apply {
            arguments = Bundle().apply {
                putString(PLACE, place)
                putString(TITLE, title)
            }
        }
    }
}
