/*
 * Lists reservations from ReservationRepository on a screen with two tabs, upcoming and history,
 * built on a dynamic widget list. showData drives the flow. When the organization picker is shown,
 * it first loads organizations and then loads reservations for the selected organization. Both
 * results are cached in fields, so tab switches and menu rebuilds re-render without fetching
 * again. renderModel filters the cached list by tab, sorts it by parsed start time and builds one
 * widget per reservation, with Czech date, time and state labels. A tab strip sits in the
 * coordinator layout above the list, and the list's top padding grows by the strip's measured
 * height.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationBooking
import cz.jalmevel.cityguide.model.ReservationOrganization
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationMyListItemWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Null caches mean the data is not loaded yet. Each loader fills its cache and calls showData
 * again, so showData runs repeatedly until both caches are filled.
 */
class ReservationMyListFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val TITLE = "Moje rezervace"
        /**
         * 86,400,000 ms. Used to count days and to stretch an end that has only a date to the last
         * millisecond of that day.
         */
        private const val DAY_MILLIS = 24L * 60L * 60L * 1000L
        /**
         * Matched against the normalized state, so "PENDING_PAYMENT" and "pending-payment" both
         * match "pendingpayment". These sets decide the tab only when no end time parses, or when
         * they force history.
         */
        private val UPCOMING_STATES = setOf("pendingpreview", "pending", "pendingpayment", "confirmed")
        private val HISTORY_STATES = setOf("noshow", "expired")
        /**
         * Tried in order. DateFormat.parse(String) may stop before the end of the text, so a
         * shorter pattern placed earlier would accept a longer value and drop its tail. That is
         * why "yyyy-MM-dd" comes after the date-time forms. The time-only patterns give a moment
         * on 1 January 1970.
         */
        private val DATE_TIME_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
            "HH:mm:ss",
            "HH:mm"
        )

        /**
         * A null organization id is stored as a null string and read back as null in onCreate.
         */
        fun newInstance(organizationId: String? = null): ReservationMyListFragment {
            return ReservationMyListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ORGANIZATION_ID, organizationId)
                }
            }
        }
    }

    /**
     * Overwritten on each showData with the picker selection, or set to null when the picker is
     * not shown.
     */
    private var organizationId: String? = null
    /**
     * Null until loaded. A failed load stores an empty list, so showData does not request it
     * again.
     */
    private var organizations: List<ReservationOrganization>? = null
    /**
     * Reservations cached for the current organization. Null makes showData fetch them.
     */
    private var reservations: List<ReservationBooking>? = null
    /**
     * Selects the tab that renderModel filters for. False shows upcoming.
     */
    private var showHistory = false
    /**
     * Added to the coordinator layout outside the list, so it is removed by hand when the view is
     * destroyed.
     */
    private var floatingTabsView: View? = null
    /**
     * The list's top padding before any tab height was added. It is captured on first use so that
     * repeated updates do not stack.
     */
    private var recyclerOriginalPaddingTop: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = TITLE
        organizationId = arguments?.getString(ARG_ORGANIZATION_ID)
        // Clears both caches so the next showData fetches organizations again (when the picker is
        // shown) and then reservations.
        w.swipeToRefresh {
            organizations = null
            reservations = null
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.let {
            it.showToolbar(title = sectionTitle, showBackButton = true)
            // Hides the bottom navigation. This screen uses the toolbar's back button instead.
            it.handleBottomNavigation(false)
        }
    }

    override fun onDestroyView() {
        // Detaches the strip from its parent. The next view gets a fresh strip through
        // addFloatingTabs.
        floatingTabsView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
        }
        floatingTabsView = null
        // Restores the base padding while the saved value still exists; the saved value is cleared
        // on the following line.
        updateRecyclerTopPadding(null)
        recyclerOriginalPaddingTop = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The picker item is rebuilt from the cached organizations each time the menu is
        // invalidated. Before they load, it gets an empty list.
        ReservationOrganizationPicker.addToolbarItem(this, menu, inflater, organizations.orEmpty()) {
            // The reservation cache belongs to the previous organization, so it is dropped. The
            // menu is then rebuilt to show the new choice, and the data reloads.
            organizationId = ReservationOrganizationPicker.selectedOrganizationId()
            reservations = null
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    override fun showData() {
        super.showData()
        // Organizations must be known first, because the organization id comes from the picker
        // selection. loadOrganizations calls showData again when it is done.
        if (ReservationOrganizationPicker.shouldShow() && organizations == null) {
            renderLoading()
            loadOrganizations()
            return
        }

        // Read again on every pass, so a selection changed in the picker applies on the next
        // showData.
        organizationId = if (ReservationOrganizationPicker.shouldShow()) {
            ReservationOrganizationPicker.selectedOrganizationId()
        } else {
            null
        }

        // Cached data renders without a request. The refresh spinner is stopped here because no
        // load follows.
        reservations?.let { currentReservations ->
            renderModel(currentReservations)
            w.swipeLayout?.isRefreshing = false
            return
        }

        renderLoading()
        loadReservations()
    }

    private fun loadOrganizations() {
        // The callback can receive LOADING results. Only those without a body are skipped, and the
        // spinner follows the status.
        ReservationRepository.reservationMyOrganizations().observeOnceWhenFinished(viewLifecycleOwner) {
            w.swipeLayout?.isRefreshing = it.status == Status.LOADING
            if (it.status == Status.LOADING && it.data?.body == null) {
                return@observeOnceWhenFinished
            }

            // Every outcome stores a non-null list. This ends the organizations step, so showData
            // moves on to reservations instead of loading organizations again.
            organizations = if (it.status == Status.SUCCESS) {
                it.data?.body?.organizationsList ?: emptyList()
            } else {
                emptyList()
            }
            // Rebuilds the toolbar so the picker item receives the loaded organizations.
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    private fun loadReservations() {
        ReservationRepository.reservations(organizationId).observeOnceWhenFinished(viewLifecycleOwner) { result ->
            w.swipeLayout?.isRefreshing = result.status == Status.LOADING

            // With no body yet, the placeholder is all there is to show.
            if (result.status == Status.LOADING && result.data?.body == null) {
                renderLoading()
                return@observeOnceWhenFinished
            }

            // A LOADING result that already has a body is shown at once and replaced when SUCCESS
            // arrives.
            if (result.status == Status.SUCCESS || result.status == Status.LOADING) {
                reservations = result.data?.body?.reservationsList ?: emptyList()
                renderModel(reservations ?: emptyList())
            } else {
                // On error the previous list is kept. The error text appears only if that list is
                // empty; otherwise the old items render without a message.
                renderModel(reservations.orEmpty(), showError = true)
            }
        }
    }

    /**
     * Replaces the list with a single centered text and hides the tabs, removing their padding,
     * until data arrives.
     */
    private fun renderLoading() {
        floatingTabsView?.visibility = View.GONE
        updateRecyclerTopPadding(null)
        w.adapter?.let { adapter ->
            val model = MyDynamicWidgetListModel()
            model.add(W.baseTextWidget("Načítání rezervací...").apply {
                paddingTopPx = getDp(64)
                gravity = Gravity.CENTER
            })
            adapter.updateData(model)
        }
    }

    /**
     * Tabs are filtered here rather than at load time, so switching tabs reuses the cache.
     * isUpcomingReservation and isHistoryReservation invert each other branch by branch, so each
     * reservation falls into exactly one tab.
     */
    private fun renderModel(items: List<ReservationBooking>, showError: Boolean = false) {
        updateFloatingTabs()

        // Reservations with no parsable start sort as Long.MAX_VALUE. That puts them last in
        // upcoming; after the reversal they come first in history, ahead of the latest past
        // reservation.
        val selectedItems = items
            .filter { if (showHistory) it.isHistoryReservation() else it.isUpcomingReservation() }
            .sortedBy { it.sortTime() ?: Long.MAX_VALUE }
            .let { if (showHistory) it.reversed() else it }

        w.adapter?.let { adapter ->
            val model = MyDynamicWidgetListModel()
            when {
                // The error text appears only when the cache itself is empty. An error with a
                // non-empty cache but an empty tab shows the empty-tab text instead.
                showError && items.isEmpty() -> {
                    model.add(W.baseTextWidget("Rezervace se nepodařilo načíst.").apply {
                        paddingTopPx = getDp(24)
                        gravity = Gravity.CENTER
                    })
                }

                selectedItems.isEmpty() -> {
                    model.add(W.baseTextWidget(
                        if (showHistory) {
                            "V historii nejsou žádné rezervace."
                        } else {
                            "Nemáte žádné nadcházející rezervace."
                        }
                    ).apply {
                        paddingTopPx = getDp(24)
                        gravity = Gravity.CENTER
                    })
                }

                else -> {
                    selectedItems.forEach { reservation ->
                        model.add(ReservationMyListItemWidget(reservation.id?.hashCode()?.toLong() ?: -1L).apply {
                            imageUrl = reservation.reservationVenue?.thumbnail?.url
                            // A blank or missing venue name falls back to the generic title.
                            titleText = reservation.reservationVenue?.name?.trim().takeUnless { it.isNullOrBlank() } ?: "Rezervace"
                            subtitleText = reservation.listInfoLabel()
                            // The time is already part of subtitleText through listInfoLabel, so
                            // the separate time field stays empty.
                            timeText = ""
                            badgeText = reservation.statusLabel()
                            reservation.statusBadgeAppearance().also { appearance ->
                                badgeTextColor = appearance.textColor
                                badgeBackgroundColor = appearance.backgroundColor
                            }
                            paddingBottomPx = getDp(14)
                            // Passes the current organization id along with the reservation id.
                            // Tapping an item without an id does nothing.
                            onClick = {
                                reservation.id?.let { reservationId ->
                                    navigator?.navigate(ReservationBookingDetailFragment.newInstance(reservationId, organizationId))
                                }
                            }
                        })
                    }
                }
            }
            adapter.updateData(model)
        }

        // Posted so it runs after the adapter update, returning the list to the top after a tab
        // switch or reload.
        w.recyclerView?.post {
            w.recyclerView?.scrollToPosition(0)
        }
    }

    private fun updateFloatingTabs() {
        // Makes sure the strip exists in the current view. Without a coordinator layout it stays
        // null and the method returns here.
        addFloatingTabs()
        val tabsView = floatingTabsView ?: return
        val upcomingTab = tabsView.findViewById<TextView>(R.id.reservationUpcomingTabTextView)
        val historyTab = tabsView.findViewById<TextView>(R.id.reservationHistoryTabTextView)
        // Both tabs are restyled on every render, because the selection may have changed.
        upcomingTab.isSelected = !showHistory
        historyTab.isSelected = showHistory
        upcomingTab.background = tabBackground(!showHistory)
        historyTab.background = tabBackground(showHistory)
        upcomingTab.setTextColor(tabTextColor(!showHistory))
        historyTab.setTextColor(tabTextColor(showHistory))

        // Tapping the tab that is already selected does nothing. Switching tabs only re-filters
        // the cache.
        upcomingTab.setOnClickListener {
            if (showHistory) {
                showHistory = false
                renderModel(reservations.orEmpty())
            }
        }
        historyTab.setOnClickListener {
            if (!showHistory) {
                showHistory = true
                renderModel(reservations.orEmpty())
            }
        }
        tabsView.visibility = View.VISIBLE
        // Keeps the strip drawn above the list inside the coordinator layout.
        tabsView.bringToFront()
        // The strip's height is known only after layout, which is why the padding update is
        // posted.
        tabsView.post { updateRecyclerTopPadding(tabsView.height) }
    }

    private fun addFloatingTabs() {
        val parent = view?.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout) ?: return
        // The strip is reused while it sits in this view's coordinator. A recreated view has a new
        // parent, so a new strip is inflated.
        if (floatingTabsView?.parent == parent) return
        floatingTabsView = LayoutInflater.from(context).inflate(R.layout.widget_reservation_my_list_tabs, parent, false).apply {
            // The elevation lifts the strip over the list items beneath it.
            elevation = getDp(8f).toFloat()
        }
        parent.addView(floatingTabsView, CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP
        })
    }

    /**
     * Returns a new drawable on each call, so the two tabs never share one. Corners are rounded to
     * 11 dp. The selected tab is filled with the theme's primary color; the other is transparent.
     */
    private fun tabBackground(selected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = getDp(11f).toFloat()
            setColor(if (selected) {
                requireContext().getThemeColor(R.attr.primaryEtColor)
            } else {
                Color.TRANSPARENT
            })
        }
    }

    private fun tabTextColor(selected: Boolean): Int {
        // White text for the filled tab, dark grey for the transparent one.
        return if (selected) Color.WHITE else Color.parseColor("#4A4A4F")
    }

    /**
     * Null returns the list to its base padding. Example: a base of 8 px and a 120 px strip give
     * 128 px. A later call with 120 px again still gives 128 px.
     */
    private fun updateRecyclerTopPadding(tabsHeight: Int?) {
        val recycler = w.recyclerView ?: return
        val basePaddingTop = recyclerOriginalPaddingTop ?: recycler.paddingTop.also {
            recyclerOriginalPaddingTop = it
        }
        // Items are clipped at the padded edge instead of being drawn into the padding area.
        recycler.clipToPadding = true
        recycler.setPadding(
            recycler.paddingLeft,
            basePaddingTop + (tabsHeight ?: 0),
            recycler.paddingRight,
            recycler.paddingBottom
        )
    }

    /**
     * Ended states are never upcoming: completed, any state starting with "cancel", no-show and
     * expired. Otherwise the end time decides, and ending now or later counts as upcoming. With no
     * parsable end, only the listed upcoming states count.
     */
    private fun ReservationBooking.isUpcomingReservation(): Boolean {
        val state = normalizedReservationState()
        if (state == "completed" || state.startsWith("cancel") || state in HISTORY_STATES) return false
        val endMillis = endMillis()
        return if (endMillis != null) endMillis >= System.currentTimeMillis() else state in UPCOMING_STATES
    }

    /**
     * Each branch returns the opposite of the matching branch in isUpcomingReservation.
     */
    private fun ReservationBooking.isHistoryReservation(): Boolean {
        val state = normalizedReservationState()
        if (state == "completed" || state.startsWith("cancel") || state in HISTORY_STATES) return true
        val endMillis = endMillis()
        return if (endMillis != null) endMillis < System.currentTimeMillis() else state !in UPCOMING_STATES
    }

    private fun ReservationBooking.normalizedReservationState(): String {
        // For example, " Cancelled_By-User " becomes "cancelledbyuser". A null state becomes an
        // empty string, which matches no set, so the end time decides.
        return state?.trim()?.lowercase()?.replace("_", "")?.replace("-", "") ?: ""
    }

    /**
     * A stay of several days shows a day count in place of the times, e.g. "1.-3. <month> 3 dny";
     * from five days on, the word is "dní". Otherwise the date is followed by "HH:mm-HH:mm" when
     * times exist. Blank parts are dropped before the parts are joined with spaces.
     */
    private fun ReservationBooking.listInfoLabel(): String {
        val dateLabel = dateListLabel()
        val days = multiDayCount()
        return if (days != null && days > 1) {
            listOf(dateLabel, "$days ${if (days < 5) "dny" else "dní"}").filter { it.isNotBlank() }.joinToString(" ")
        } else {
            listOf(dateLabel, timeListLabel()).filter { it.isNotBlank() }.joinToString(" ")
        }
    }

    private fun ReservationBooking.dateListLabel(): String {
        // Only the leading date is parsed, so a full timestamp in dateFrom still gives its day.
        val fromDate = dateFrom?.toDateOnly()
        val toDate = dateTo?.toDateOnly()
        return when {
            // Equal days fall through to the single-date branch. A missing start gives "-", which
            // is not blank and therefore always shows.
            fromDate != null && toDate != null && fromDate != toDate -> formatDateRange(fromDate, toDate)
            fromDate != null -> fromDate.toShortDisplayDate()
            else -> "-"
        }
    }

    private fun ReservationBooking.timeListLabel(): String {
        val fromTime = startAt?.toDisplayTime()
        val toTime = endAt?.toDisplayTime()
        return when {
            // When only the end time is present, no time is shown.
            !fromTime.isNullOrBlank() && !toTime.isNullOrBlank() -> "$fromTime-$toTime"
            !fromTime.isNullOrBlank() -> fromTime
            else -> ""
        }
    }

    /**
     * Unknown states fall back to the first payment's state text, then to the raw state, then to
     * an empty badge.
     */
    private fun ReservationBooking.statusLabel(): String {
        return when (normalizedReservationState()) {
            "pendingpayment", "pending" -> "Čeká na platbu"
            "paid", "confirmed" -> "Potvrzeno"
            "pendingpreview", "preview" -> "Rozpracováno"
            "expired" -> "Vypršelo"
            "cancelled", "canceled", "cancelledbyadmin", "canceledbyadmin",
            "cancelledbyuser", "canceledbyuser" -> "Zrušeno"
            "completed" -> "Dokončeno"
            "noshow" -> "Nedostavil se"
            else -> payments?.firstOrNull()?.paymentStateText?.trim().takeUnless { it.isNullOrBlank() }
                ?: state?.trim().takeUnless { it.isNullOrBlank() }
                ?: ""
        }
    }

    /**
     * Unknown states use the same green as confirmed ones. "completed" is green as well.
     */
    private fun ReservationBooking.statusBadgeAppearance(): ReservationStatusBadgeAppearance {
        return when (normalizedReservationState()) {
            "pendingpayment", "pending" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#B25000"),
                backgroundColor = Color.parseColor("#FFF1D6")
            )
            "paid", "confirmed", "completed" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
            "pendingpreview", "preview" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#0A84FF"),
                backgroundColor = Color.parseColor("#E7F1FF")
            )
            "cancelled", "cancelledbyuser", "canceled", "canceledbyadmin", "expired", "noshow",
            "cancelledbyadmin", "canceledbyuser" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#D33A32"),
                backgroundColor = Color.parseColor("#FDE8E8")
            )
            else -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
        }
    }

    private data class ReservationStatusBadgeAppearance(
        val textColor: Int,
        val backgroundColor: Int
    )

    /**
     * Null when either date is missing or does not parse.
     */
    private fun ReservationBooking.multiDayCount(): Int? {
        val fromDate = dateFrom?.toDateOnly() ?: return null
        val toDate = dateTo?.toDateOnly() ?: return null
        /**
         * Day count is inclusive; e.g. 2024-05-01 to 2024-05-03 is 2 days of millis / DAY_MILLIS +
         * 1 = 3. A one-day stay returns null through takeIf, so callers fall back to the time
         * label. Rounded, as a day across a clock change is 23 or 25 hours long.
         */
        return (((toDate.time - fromDate.time + DAY_MILLIS / 2) / DAY_MILLIS).toInt() + 1)
            .takeIf { it > 1 }
    }

    /**
     * Uses the start time joined with dateFrom where possible, otherwise midnight of dateFrom's
     * day. Returns null only when neither parses.
     */
    private fun ReservationBooking.sortTime(): Long? {
        return sortTime(dateFrom, startAt)
            ?: dateFrom?.toDateOnly()?.time
    }

    private fun ReservationBooking.endMillis(): Long? {
        val endDate = dateTo ?: dateFrom
        // Without a parsable end time the reservation lasts until the end of its last day
        return sortTime(endDate, endAt)
            ?: endDate?.toDateOnly()?.run { time + DAY_MILLIS - 1 }
    }

    // Joins the date with a time that carries no date of its own, then tries all known patterns
    private fun sortTime(date: String?, time: String?): Long? {
        val timePart = time?.trim()?.takeUnless { it.isBlank() }
        val raw = when {
            // A time containing "-" carries its own date and is parsed alone, e.g.
            // "2024-05-01T14:00:00Z". A plain "14:00" with date "2024-05-01" becomes "2024-05-01
            // 14:00".
            !date.isNullOrBlank() && !timePart.isNullOrBlank() && !timePart.contains("-") -> "${date.trim()} $timePart"
            // With no time, the date is parsed alone at midnight; with neither, the result is
            // null. A time with no date reaches the else branch and lands on 1 January 1970.
            timePart.isNullOrBlank() -> if (date.isNullOrBlank()) return null else date.trim()
            else -> timePart
        }
        return raw.parseDateTime()?.time
    }

    /**
     * Any parsable value is formatted as HH:mm in the default time zone. Unparsable text is cut to
     * its first five characters, e.g. "14:30 hod" gives "14:30".
     */
    private fun String?.toDisplayTime(): String? {
        val raw = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return raw.parseDateTime()?.let { SimpleDateFormat("HH:mm", Locale("cs", "CZ")).format(it) }
            ?: raw.take(5)
    }

    /**
     * Within the same month and year the month name is shared: days 1 and 3 give "1.-" followed by
     * "3." and the month. Otherwise both dates are written in full. The year is never printed.
     */
    private fun formatDateRange(from: Date, to: Date): String {
        val locale = Locale("cs", "CZ")
        val fromCalendar = java.util.Calendar.getInstance(locale).apply { time = from }
        val toCalendar = java.util.Calendar.getInstance(locale).apply { time = to }
        return if (fromCalendar.get(java.util.Calendar.YEAR) == toCalendar.get(java.util.Calendar.YEAR) &&
            fromCalendar.get(java.util.Calendar.MONTH) == toCalendar.get(java.util.Calendar.MONTH)
        ) {
            "${fromCalendar.get(java.util.Calendar.DAY_OF_MONTH)}.-${to.toShortDisplayDate()}"
        } else {
            "${from.toShortDisplayDate()}-${to.toShortDisplayDate()}"
        }
    }

    /**
     * Weekday, day and month, with the first letter upper-cased. Text that is not a date gives
     * null.
     */
    private fun String.toShortDisplayDate(): String? {
        val date = toDateOnly() ?: return null
        return SimpleDateFormat("EEE d. MMMM", Locale("cs", "CZ")).format(date).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale("cs", "CZ")) else it.toString()
        }
    }

    private fun Date.toShortDisplayDate(): String {
        return SimpleDateFormat("d. MMMM", Locale("cs", "CZ")).format(this)
    }

    /**
     * Parses only a leading yyyy-MM-dd, so any trailing time is ignored. The result is midnight in
     * the default time zone.
     */
    private fun String.toDateOnly(): Date? {
        return parseDate("yyyy-MM-dd")
    }

    private fun String.parseDateTime(): Date? {
        // The first pattern that parses wins, so the order of DATE_TIME_PATTERNS decides the
        // result.
        return DATE_TIME_PATTERNS.firstNotNullOfOrNull { parseDate(it) }
    }

    private fun String.parseDate(pattern: String): Date? {
        // Non-lenient, so "2024-02-30" is rejected instead of rolling into March. Any parse
        // failure becomes null, which lets parseDateTime try the next pattern.
        return try {
            SimpleDateFormat(pattern, Locale("cs", "CZ")).apply {
                isLenient = false
            }.parse(this)
        } catch (ignored: Exception) {
            null
        }
    }
}
