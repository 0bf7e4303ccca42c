/*
 * Shows a fixed list of participatory campaigns: a bold heading followed by two campaign cards,
 * each opening the campaign detail screen on tap. The widget provider w builds a recycler adapter
 * from the hosting activity, and its loadData calls showData, which assembles the list model and
 * hands it to that adapter. The campaign titles, budgets and project counts are written directly
 * in the code rather than loaded.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Typeface
import android.os.Bundle

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.widget.ParticipatoryCampaignWidget
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.sp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * List of participatory campaigns/projects list fragment.
 */
class ParticipatoryListFragment : SectionWidgetFragment() {

	override var sectionTitle = "Participace"

	override val w = object : BaseWidgetProvider2() {
		override val accessibilityIsList: Boolean = true

		override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
			// Uses requireActivity, so this must run only while the fragment is attached to an
			// activity, otherwise it throws IllegalStateException.
			return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
		}

		override fun loadData() {
			super.loadData()

			// The list is built locally right after the base load step, so the adapter receives
			// the static content once loading has run.
			showData()
		}
	}

	companion object {
		fun newInstance(): ParticipatoryListFragment {
			val fragment = ParticipatoryListFragment()
			// An empty Bundle is set so arguments is non-null even though no values are passed.
			fragment.arguments = Bundle()
			return fragment
		}
	}

	override fun showData() {
		val list = MyDynamicWidgetListModel()

		// Section Title
		val title = TextWidget().apply {
			setText("Probíhající kampaně")
			setTextColor(
			    getAppContext().getETColor(
			        R.color.black
			    )
			)
			setTextSize(24f.sp)
			setTypeface(Typeface.BOLD)
			setPaddingLeftPx(16.dp)
			setPaddingRightPx(16.dp)
			setPaddingTopPx(24.dp)
			setPaddingBottomPx(8.dp)
		}
		list.add(title)

		// Campaign 1: Voting Active
		val campaign1 = ParticipatoryCampaignWidget().apply {
			// Uses the configured primary color when colorFromRGB returns a value, and falls back
			// to the primaryEtColor resource when it returns null.
			setStatusBackgroundColor(
			    ColorsUtils.colorFromRGB(RC_UI.colors.primaryColor)
                    ?: getAppContext().getETColor(R.color.primaryEtColor)
			)
			setStatusMessage("Hlasování končí za 5 dnů")
			setStatusIconResId(R.drawable.ic_participatory_clock)
			setTitleText("Participativní rozpočet 2025")
			setBudgetValueText("5 000 000 Kč")
			setProjectsValueText("10")
			setOnClick {
				// navigator may be null, in which case tapping the card does nothing.
				navigator?.navigate(ParticipatoryCampaignDetailFragment.newInstance())
			}
		}
		list.add(campaign1)

		// Campaign 2: keeps the widget's default status color
		val campaign2 = ParticipatoryCampaignWidget().apply {
			setStatusMessage("Hlasování končí za 3 dny")
			setStatusIconResId(R.drawable.ic_participatory_clock)
			setTitleText("Zelené město - ekologické projekty")
			setBudgetValueText("2 000 000 Kč")
			setProjectsValueText("3")
			setOnClick {
                navigator?.navigate(ParticipatoryCampaignDetailFragment.newInstance())
			}
		}
		list.add(campaign2)

		// If the adapter has not been created yet, the safe call skips the update and the built
		// list is dropped.
		w.adapter?.updateData(list)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
