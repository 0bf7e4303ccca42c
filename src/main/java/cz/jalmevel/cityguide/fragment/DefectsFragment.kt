/*
 * Shows either one defect's details or the list of the user's defects, depending on whether a
 * Defect was passed in the arguments. With a defect, its non-blank category, time, address and
 * description each become a text row. Without one, the list is fetched from the service at the
 * defects_url string, and tapping a row navigates to that defect.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// The user's defect reports, asked of the report service; a tap opens the defect (the same screen with its defect).
class DefectsFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        private const val DEFECT = "DEFECT"

        fun newInstance(defect: Defect) = DefectsFragment().apply {
            arguments = Bundle().apply { putSerializable(DEFECT, defect) }
        }
    }

    /**
     * Null when the fragment has no arguments or no DEFECT entry, which is list mode.
     */
    private val defect get() = arguments?.getSerializable(DEFECT) as? Defect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In detail mode the title is the defect's name, and in list mode it is the generic
        // defects title.
        sectionTitle = defect?.name ?: getString(R.string.defects_title)
    }

    override fun showData() {
        super.showData()
        defect?.let { d ->
            val model = MyDynamicWidgetListModel()
            listOf(d.category, d.time, d.address, d.desc).filterNot { it.isNullOrBlank() }.forEach { model.add(TextWidget().apply { setText(it) }) }
            w.adapter?.updateData(model)
            // Leaving showData here means detail mode never starts the network request.
            return
        }
        w.showLoading()
        // When the token yields no instance id, an empty string is sent instead.
        CityguideClient.instance.getDefects(getString(R.string.defects_url), CityguidePrefs.instanceIdFromToken ?: "").observe(viewLifecycleOwner) { response ->
            w.hideLoading()
            val defects = (response as? ApiSuccessResponse)?.body
            val model = MyDynamicWidgetListModel()
            if (defects.isNullOrEmpty()) {
                // A null body means the response was not a success, so the error text is shown. A
                // successful but empty list shows the empty text instead.
                model.add(TextWidget().apply { setText(getString(if (defects == null) R.string.error_defects_general else R.string.defects_empty_text)) })
            }
            defects?.forEach { d ->
                model.add(TextWidget("defect${d.id}").apply {
                    setText(d.name)
                    onClickListener = { navigator?.navigateToDefect2(d) }
                })
            }
            w.adapter?.updateData(model)
        }
    }
}
