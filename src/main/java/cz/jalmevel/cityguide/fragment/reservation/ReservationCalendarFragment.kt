/*
 * Asks the repository for one month's availability of the venue named in the arguments, and lists
 * the days in date order. Each day gets a label from its availability, and an available day links
 * to its time slots. The month field is the shared state: it starts on the first day of the
 * current month, the month buttons move it and call showData again, and an answer is dropped
 * unless the month is still the one it was requested for. The header and buttons are rebuilt with
 * each answer, and a missing calendar shows an error note.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationCalendarDayAvailability
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// The venue's booking calendar, opened by "Rezervovat" for the venue and the chosen price list: a month's days, an
// available one opens its time slots.
class ReservationCalendarFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Kept on day 1 so that adding months never shifts the day, which would happen when moving
     * from the 31st into a shorter month.
     */
    private val month = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBackButton = true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun showData() {
        super.showData()
        // Without a venue id nothing loads and the list stays as it was.
        val venueId = arguments?.getString(ARG_VENUE_ID) ?: return
        val organizationId = arguments?.getString(ARG_ORGANIZATION_ID)
        w.showLoading()
        // Records which month this request is for, because after quick taps on the month buttons
        // an older answer can arrive after the month has moved.
        val asked = month.timeInMillis
        ReservationRepository
            .reservationAvailabilityCalendar(venueId, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), organizationId)
            .observeOnceWhenFinished(viewLifecycleOwner) { res ->
                if (res.status == Status.LOADING || month.timeInMillis != asked) return@observeOnceWhenFinished
                w.hideLoading()
                val days = res.data?.body?.availabilityCalendar
                val model = MyDynamicWidgetListModel()
                model.add(W.detailHeaderWidget(SimpleDateFormat("LLLL yyyy", LOCALE_CZ).format(month.time)))
                // Earlier months than the current one hold nothing to book.
                if (month.after(Calendar.getInstance())) model.add(monthButton("Předchozí měsíc", -1))
                // The next-month button is always shown, with no upper limit.
                model.add(monthButton("Další měsíc", 1))
                if (days == null) model.add(W.baseTextWidget("Kalendář se nepodařilo načíst."))
                // The date keys are sorted as strings, which for yyyy-MM-dd is the same as date
                // order.
                days.orEmpty().toSortedMap().forEach { (date, day) ->
                    model.add(W.basicButtonWidget().apply {
                        // Keys must be in yyyy-MM-dd form for DAY to parse them.
                        title = SimpleDateFormat("EEEE d. M.", LOCALE_CZ).format(DAY.parse(date)!!)
                        subtitle = dayLabel(day)
                        // Only days whose available is true get the arrow and a click; null counts
                        // as not available.
                        hideArrow = day.available != true
                        if (day.available == true) setOnClickListener {
                            navigator?.navigate(ReservationTimeSlotsFragment.newInstance(venueId, organizationId, date))
                        }
                    })
                }
                w.adapter?.updateData(model)
            }
    }

    private fun monthButton(text: String, months: Int) = W.basicButtonWidget().apply {
        title = text
        // Example: from March, -1 gives February and +1 gives April; showData then requests the
        // new month.
        setOnClickListener {
            month.add(Calendar.MONTH, months)
            showData()
        }
    }

    /**
     * available takes priority over any reason, and an unknown or null reason gets the last label.
     */
    private fun dayLabel(day: ReservationCalendarDayAvailability): String = when {
        day.available == true -> "Volno"
        day.reason == "closed" -> "Zavřeno"
        day.reason == "fully_occupied" -> "Obsazeno"
        else -> "Nelze rezervovat"
    }

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private val LOCALE_CZ = Locale("cs", "CZ")
        /**
         * A fixed US locale makes the key format parse the same way on every device.
         */
        private val DAY = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        fun newInstance(venueId: String, organizationId: String?) = ReservationCalendarFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_VENUE_ID, venueId)
                putString(ARG_ORGANIZATION_ID, organizationId)
            }
        }
    }
}
