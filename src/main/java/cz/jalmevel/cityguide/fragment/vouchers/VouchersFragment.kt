/*
 * Loads the vouchers of the current tab from the repository and builds a card for each voucher.
 * The toolbar item switches between the active list and the history, rebuilds the menu so its
 * label follows, and loads again. The companion flag lets another screen ask for a reload, which
 * happens on the next resume. The swipe layout spins while loading, and an empty or failed load
 * shows a note instead of cards.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.VoucherStatus
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

// The resident's vouchers, the active ones or the history; a voucher opens its detail.
class VouchersFragment : BaseDynamicWidgetFragmentV2() {
    companion object {
        const val TOOLBAR_TITLE = "TOOLBAR_TITLE"

        // Set when a voucher may have changed elsewhere (its detail); the list loads again when shown.
        var needsRefreshOnResume = false

        fun newInstance(title: String) = VouchersFragment().apply {
            arguments = Bundle().apply { putString(TOOLBAR_TITLE, title) }
        }
    }

    /**
     * Decides which list showData requests and which label the menu item shows.
     */
    private var tab = VoucherTab.ACTIVE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = arguments?.getString(TOOLBAR_TITLE).orEmpty()
    }

    override fun onResume() {
        super.onResume()
        if (needsRefreshOnResume) {
            // The flag is reset first, so one raised flag causes exactly one reload.
            needsRefreshOnResume = false
            showData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item names the other tab: it reads Historie while the active list is shown.
        createCapitalTextMenuItem(if (tab == VoucherTab.ACTIVE) "Historie" else "Aktivní") {
            tab = if (tab == VoucherTab.ACTIVE) VoucherTab.HISTORY else VoucherTab.ACTIVE
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    override fun showData() {
        // The history flag passed to the repository is true only on the history tab.
        NiaRepository.vouchers(tab == VoucherTab.HISTORY).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            w.swipeLayout?.isRefreshing = res.status == Status.LOADING
            if (res.status == Status.LOADING) return@observeOnceWhenFinished
            val m = MyDynamicWidgetListModel()
            res.data?.vouchers?.forEach { v ->
                val closed = v.status == VoucherStatus.REDEEMED || v.status == VoucherStatus.EXPIRED
                m.add(VoucherCardWidget().apply {
                    title = v.title ?: ""
                    subtitle = v.partner?.name ?: ""
                    expiresAtText = if (closed) v.status?.localizedTitle ?: ""
                    else (v.expiresAt?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE) ?: v.validTo)?.let { "Platí do: $it" } ?: ""
                    backgroundColor = if (closed) appContext.getETColor(R.color.voucher_gray) else ColorsUtils.colorFromRGB(v.color)
                    setOnClickListener { navigator?.navigate(VoucherDetailFragment.newInstance(v)) }
                })
            }
            // The note depends on the result: an error shows the failure text, and otherwise the
            // list was simply empty.
            if (m.size() == 0) m.add(W.baseTextWidget(if (res.status == Status.ERROR) "Kupóny se nepodařilo načíst." else "Nemáte žádné kupóny.").apply {
                paddingTopPx = 32.dp
                gravity = Gravity.CENTER
            })
            w.adapter?.updateData(m)
        }
    }
}
