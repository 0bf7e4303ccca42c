/*
 * Builds the form for a new marketplace item and posts it to the marketplace service. showData
 * rebuilds the whole widget list from the four text fields, one button per category in the filter
 * configuration and a send button. Tapping a category stores its id and calls showData again, so
 * the chosen button gets the section colour. send reads the fields, picks a location and sends an
 * MPItem with the slug from the arguments. On success it leaves the screen; on error it shows the
 * message in a dialog. The arguments must come from newInstance.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.model.MPBasicConf
import cz.jalmevel.cityguide.model.MPFilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPLocation
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

// A new marketplace item of the section: title, category, price, description and contact, placed where the user is.
class MpItemCreateFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Read on first use, so the arguments must already hold the configuration that newInstance
     * stores. A missing or differently typed value makes the cast throw.
     */
    private val filterConf by lazy { requireArguments().getSerializable(FILTER_CONF) as MPFilterConf }
    private var category: String? = null
    /**
     * Built once per fragment, so each showData rebuild adds these same four widgets. Their order
     * TITLE, PRICE, TEXT, CONTACT is the order send destructures them in.
     */
    private val fields = listOf("TITLE" to "Název", "PRICE" to "Cena", "TEXT" to "Popis", "CONTACT" to "Kontakt").map { (id, hint) ->
        EditTextWidget(id).apply {
            this.hint = hint
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
        }
    }

    override fun showData() {
        sectionTitle = requireArguments().getString(TITLE).orEmpty()
        val model = MyDynamicWidgetListModel()
        model.add(W.detailHeaderWidget("Nová položka"))
        model.addAll(fields)
        // A null category list adds no buttons, and category then stays null in the sent item.
        filterConf.categories?.forEach { c ->
            model.add(RoundedButtonWidget("CATEGORY_${c.id}").apply {
                text = c.title
                widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                fillColor = if (c.id == category) sectionColor else null
                setOnClickListener {
                    category = c.id
                    showData()
                }
            })
        }
        model.add(RoundedButtonWidget("SEND").apply {
            text = "Přidat"
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            fillColor = sectionColor
            textColorRes = R.color.white
            setOnClickListener { send() }
        })
        w.adapter?.updateData(model)
    }

    private fun send() {
        // Blank or missing text becomes null; for example, a title of three spaces is sent as
        // null.
        val (title, price, text, contact) = fields.map { it.textValue?.takeIf { v -> v.isNotBlank() } }
        // The device's last fix, where the user allowed location; else the city's default place.
        val here = if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            requireContext().getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER) else null
        // Both coordinates come from the same fix, so the item never mixes the device latitude
        // with the default longitude.
        val location = MPLocation(here?.latitude ?: RC.general.defaultLocation.lat, here?.longitude ?: RC.general.defaultLocation.lon)
        val item = MPItem(slug = requireArguments().getString(SLUGNAME), title = title, text = text, category = category,
            price = price, contact = contact, location = location)
        w.showLoading()
        // Observed on the view's lifecycle, so the observer is removed once the view is destroyed.
        // A reply that is neither success nor error only hides the loading state.
        CityguideClient.mpInstance.createMPItem(item).observe(viewLifecycleOwner) { response ->
            w.hideLoading()
            if (response is ApiSuccessResponse) {
                toast(this, "Položka přidána")
                activity?.onBackPressed()
            } else if (response is ApiErrorResponse) {
                context?.showOkDialog("Chyba", response.errorMessage)
            }
        }
    }

    companion object {
        private const val FILTER_CONF = "FILTER_CONF"
        private const val SLUGNAME = "SLUGNAME"
        private const val TITLE = "TITLE"
        private const val BASIC_CONF = "BASIC_CONF"

        fun newInstance(filterConf: MPFilterConf, slug: String, title: String, basicConf: MPBasicConf?) = MpItemCreateFragment().apply {
            arguments = Bundle().apply {
                putSerializable(FILTER_CONF, filterConf)
                putString(SLUGNAME, slug)
                putString(TITLE, title)
                putSerializable(BASIC_CONF, basicConf)
            }
        }
    }
}
