/*
 * Shows the confirmation screen for one reservation, built from reservation, organization and
 * email values that `newInstance` stores in the fragment arguments. `onCreate` copies those
 * arguments into fields. `showData` then loads the reservation detail through
 * `ReservationRepository` and passes the finished result to `renderModel`. Any failure or missing
 * reservation goes to `renderError` instead. The private helpers turn the booking into display
 * text in the Czech locale: status, order number, dates, slot count and duration, and price.
 * `addToCalendar` turns the same booking into a calendar insert intent, using the shared date-time
 * parsing.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationBooking
import cz.jalmevel.cityguide.model.ReservationBookingSlot
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationConfirmationCardWidget
import cz.jalmevel.cityguide.widget.ReservationConfirmationHeaderWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.util.Intents
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReservationConfirmationFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * A null or blank id makes `showData` skip loading and show the error view straight away.
     */
    private var reservationId: String? = null
    private var organizationId: String? = null
    /**
     * Used only to build the header subtitle.
     */
    private var emailText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before navigation is prepared, because `prepareNavigation` passes `sectionTitle` to
        // the toolbar.
        sectionTitle = TITLE
        // With no arguments, all three fields stay null, so `showData` ends in the error view.
        arguments?.let {
            reservationId = it.getString(ARG_RESERVATION_ID)
            organizationId = it.getString(ARG_ORGANIZATION_ID)
            emailText = it.getString(ARG_EMAIL_TEXT)
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // A safe cast: under any other activity, the toolbar and bottom navigation calls are
        // skipped without error.
        val mainActivity = activity as? MainActivity
        mainActivity?.showToolbar(title = sectionTitle, showBackButton = true)
        mainActivity?.handleBottomNavigation(false)
    }

    override fun showData() {
        // Blank ids are treated like missing ones, so the repository is never asked for them.
        val id = reservationId?.takeIf { it.isNotBlank() } ?: run {
            renderError()
            return
        }

        w.showLoading()
        ReservationRepository
            .reservationDetail(id, organizationId)
            .observeOnceWhenFinished(viewLifecycleOwner) { resource ->
                if (resource.status == Status.LOADING) return@observeOnceWhenFinished
                // Intermediate LOADING emissions return early, so the loading indicator is hidden
                // only once a final state arrives.
                w.hideLoading()

                // A non-success status, and a success whose body or reservation is null, both
                // become null here and lead to the error view.
                val booking = if (resource.status == Status.SUCCESS) {
                    resource.data?.body?.reservation
                } else {
                    null
                }

                booking?.let { renderModel(it) } ?: renderError()
            }
    }

    private fun renderModel(booking: ReservationBooking) {
        // If the list has no adapter yet, nothing is drawn, although loading has already been
        // hidden.
        val adapter = w.adapter ?: return
        val model = MyDynamicWidgetListModel()

        model.add(
            ReservationConfirmationHeaderWidget().apply {
                titleText = TITLE
                subtitleText = buildSubtitle()
            }
        )

        model.add(
            ReservationConfirmationCardWidget().apply {
                venueTitleText = booking.reservationVenue?.name.orEmpty()
                statusText = statusLabel(booking)
                numberText = reservationNumber(booking)
                dateText = dateLabel(booking)
                slotsText = slotsLabel(booking)
                priceText = priceLabel(booking)
            }
        )

        model.add(SpaceWidget().apply { heightPx = 24.dp })
        model.add(
            W.basicButtonWidget().apply {
                title = "Přidat do kalendáře"
                iconUrl = "assets://kalendar"
                tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                hideArrow = false
                // The click captures this `booking`, so the calendar entry uses the values shown
                // on screen.
                setOnClickListener {
                    addToCalendar(booking)
                }
            }
        )
        model.add(SpaceWidget().apply { heightPx = 24.dp })
        model.add(
            primaryButton("Zobrazit v Mých rezervacích") {
                // Forwards the same `organizationId` the screen was opened with.
                navigator?.navigate(ReservationMyListFragment.newInstance(organizationId))
            }
        )
        model.add(
            secondaryButton("Zpět na seznam prostor") {
                navigator?.navigate(ReservationListFragment())
            }
        )

        // Diffs against the current list, replacing whatever loading or error rows were present.
        adapter.updateDataUsingDiff(model)
    }

    private fun renderError() {
        w.hideLoading()
        // Loading is hidden before the adapter check, so the indicator goes away even when nothing
        // can be drawn.
        val adapter = w.adapter ?: return
        val model = MyDynamicWidgetListModel().apply {
            add(
                W.baseTextWidget("Detail rezervace se nepodařilo načíst.").apply {
                    paddingTopPx = 32.dp
                    gravity = Gravity.CENTER
                }
            )
            add(
                secondaryButton("Zpět na seznam prostor") {
                    navigator?.navigate(ReservationListFragment())
                }
            )
        }
        adapter.updateData(model)
    }

    /**
     * The filled variant uses the theme primary colour with white text; `secondaryButton` inverts
     * the colours and adds 24dp instead of 12dp of bottom padding.
     */
    private fun primaryButton(
        text: String,
        onClick: () -> Unit
    ): RoundedButtonWidget {
        return RoundedButtonWidget().apply {
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = 50.dp
            widthPx = MATCH_PARENT
            roundRadiusPx = 30f.dp
            paddingBottomPx = 12.dp
            this.text = text
            setOnClickListener { onClick() }
        }
    }

    private fun secondaryButton(
        text: String,
        onClick: () -> Unit
    ): RoundedButtonWidget {
        return RoundedButtonWidget().apply {
            fillColor = appContext.getETColor(R.color.white)
            textColor = appContext.getThemeColor(R.attr.colorPrimary)
            heightPx = 50.dp
            widthPx = MATCH_PARENT
            roundRadiusPx = 30f.dp
            paddingBottomPx = 24.dp
            this.text = text
            setOnClickListener { onClick() }
        }
    }

    private fun buildSubtitle(): String {
        // The email is trimmed first; null or whitespace falls back to the subtitle that has no
        // address.
        val email = emailText?.trim()?.takeIf { it.isNotBlank() }
        return if (email.isNullOrBlank()) {
            "Detaily najdete v sekci Moje rezervace."
        } else {
            "Potvrzení bylo odesláno na $email. Detaily najdete v sekci Moje rezervace."
        }
    }

    private fun addToCalendar(booking: ReservationBooking) {
        val intent = Intent(Intent.ACTION_INSERT).apply {
            data = CalendarContract.Events.CONTENT_URI
            // Falls back to the screen title when the venue or its name is missing.
            putExtra(CalendarContract.Events.TITLE, booking.reservationVenue?.name ?: TITLE)
            putExtra(CalendarContract.Events.DESCRIPTION, booking.note.orEmpty())
            // If the start cannot be parsed, the begin-time extra is left out and the calendar app
            // chooses its own default.
            parseReservationDateTime(booking.dateFrom, booking.startAt)?.let {
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it)
            }
            // A missing `dateTo` reuses `dateFrom`, so the event ends on its start day.
            parseReservationDateTime(
                date = booking.dateTo ?: booking.dateFrom,
                time = booking.endAt
            )?.let {
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it)
            }
        }
        // Without a calendar app, no activity handles ACTION_INSERT: the user is told so.
        if (!Intents.startSafe(requireContext(), intent)) toast(this, getString(R.string.calendar_unavailable))
    }

    private fun statusLabel(booking: ReservationBooking): String {
        // The state is trimmed and lowercased, so both cancel spellings and any casing match.
        // Unknown states try the first payment's state text, then the raw state; a null state with
        // no payment text is shown as confirmed.
        return when (booking.state?.trim()?.lowercase()) {
            "confirmed", "paid" -> "Potvrzeno"
            "pending", "pending_payment" -> "Čeká na platbu"
            "cancelled", "canceled", "cancelled_by_user", "canceled_by_user",
            "cancelled_by_admin", "canceled_by_admin" -> "Zrušeno"
            "preview", "pending_preview" -> "Rozpracováno"
            else -> booking.payments?.firstOrNull()?.paymentStateText?.trim()?.takeIf { it.isNotBlank() }
                ?: booking.state?.trim()?.takeIf { it.isNotBlank() }
                ?: "Potvrzeno"
        }
    }

    private fun reservationNumber(booking: ReservationBooking): String {
        // Prefers the first payment's order number. Otherwise it takes the first 8 characters of
        // the id uppercased, e.g. "ab12cd34-ef..." gives "AB12CD34", or an empty string when both
        // are missing.
        return booking.payments?.firstOrNull()?.orderNumber
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: booking.id?.take(8)?.uppercase()
            ?: ""
    }

    private fun dateLabel(booking: ReservationBooking): String {
        // A date that does not parse as yyyy-MM-dd becomes null here, and a missing start shows as
        // "-".
        val start = booking.dateFrom?.let(::toDisplayDate)
        val end = booking.dateTo?.let(::toDisplayDate)
        return when {
            start.isNullOrBlank() -> "-"
            // A one-day reservation, or one with no end date, shows a single date instead of a
            // range.
            end.isNullOrBlank() || start == end -> start
            else -> "$start - $end"
        }
    }

    private fun slotsLabel(booking: ReservationBooking): String {
        val slots = booking.reservationSlots.orEmpty()
        val slotCount = slots.size
        // A total duration from the server wins; slots are summed only when it is null.
        val minutes = booking.totalDurationMinutes ?: durationMinutes(booking.reservationSlots)
        // Example: 3 slots and 90 minutes give "3 sloty · 1,5 h". With no slots and no duration,
        // the empty join becomes "-".
        return listOfNotNull(
            if (slotCount > 0) "$slotCount ${slotWord(slotCount)}" else null,
            minutes?.let(::toDurationText)
        ).joinToString(" · ").ifBlank { "-" }
    }

    private fun priceLabel(booking: ReservationBooking): String {
        val payment = booking.payments?.firstOrNull()
        // The amount is taken in order from price, subtotal, then the first payment's amount; the
        // currency from the booking, then that payment.
        return toMoneyText(
            amount = booking.price ?: booking.subtotal ?: payment?.amount,
            currency = booking.currency ?: payment?.currency
        )
    }

    private fun durationMinutes(slots: List<ReservationBookingSlot>?): Int? {
        return slots.orEmpty()
            .mapNotNull { slot ->
                val start = parseReservationDateTime(date = null, time = slot.startAt)
                val end = parseReservationDateTime(date = null, time = slot.endAt)
                if (start != null && end != null && end > start) {
                    ((end - start) / 60_000L).toInt()
                } else {
                    null
                }
            }
            .sum()
            .takeIf { it > 0 }
    }

    /**
     * Czech plural forms: 1, then 2 to 4, then everything else, including 0 and 5 or more.
     */
    private fun slotWord(count: Int): String {
        return when {
            count == 1 -> "slot"
            count in 2..4 -> "sloty"
            else -> "slotů"
        }
    }

    private fun toDurationText(minutes: Int): String {
        // Example: 45 gives "45 min". 90 gives 1.5 hours, formatted "1,5 h" with the Czech decimal
        // comma, and 120 gives "2 h".
        if (minutes < 60) return "$minutes min"
        val numberFormat = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = 1
        }
        return "${numberFormat.format(minutes / 60.0)} h"
    }

    private fun toMoneyText(amount: Double?, currency: String?): String {
        if (amount == null) return "-"
        val numberFormat = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            // Whole amounts drop the decimals, so 250.0 gives "250". Others keep up to two, so
            // 99.5 gives "99,5".
            maximumFractionDigits = if (amount % 1.0 == 0.0) 0 else 2
        }
        val upperCurrency = currency?.uppercase()
        // A missing currency or CZK in any casing is shown as Kč. Other codes keep their original
        // casing, e.g. "eur" stays "eur".
        val currencyText = if (upperCurrency.isNullOrEmpty() || upperCurrency == "CZK") "Kč" else currency
        return "${numberFormat.format(amount)} $currencyText"
    }

    private fun toDisplayDate(value: String): String? {
        val date = parseDate(value, "yyyy-MM-dd") ?: return null
        return SimpleDateFormat("EEEE d. MMMM yyyy", LOCALE_CZ)
            .format(date)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(LOCALE_CZ) else it.toString() }
    }

    // Time without a date part gets the date prepended before trying the known patterns
    private fun parseReservationDateTime(date: String?, time: String?): Long? {
        // A null or blank time gives null, so callers leave out the matching calendar extra or
        // slot.
        val timeValue = time?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val source = when {
            // A time containing "-" already carries a date and is parsed as given. "10:00" with a
            // date becomes "<date> 10:00", which matches "yyyy-MM-dd HH:mm".
            !date.isNullOrBlank() && !timeValue.contains("-") -> "${date.trim()} $timeValue"
            else -> timeValue
        }
        // The first pattern that parses wins. `SimpleDateFormat.parse(String)` ignores trailing
        // text, so the longer patterns are listed before their shorter prefixes.
        DATE_TIME_PATTERNS.forEach { pattern ->
            parseDate(source, pattern)?.let { return it.time }
        }
        return null
    }

    private fun parseDate(value: String, pattern: String): Date? {
        return try {
            // Non-lenient parsing rejects out-of-range fields such as month 13, and any exception
            // becomes null, so callers only see null.
            SimpleDateFormat(pattern, LOCALE_CZ).apply { isLenient = false }.parse(value)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val ARG_RESERVATION_ID = "ARG_RESERVATION_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val ARG_EMAIL_TEXT = "ARG_EMAIL_TEXT"
        private const val TITLE = "Rezervace potvrzena"
        /**
         * Used for every formatter and parser here, so month and weekday names and decimal
         * separators are always Czech.
         */
        private val LOCALE_CZ = Locale("cs", "CZ")
        /**
         * Patterns without an XXX offset are read in the formatter's default time zone.
         */
        private val DATE_TIME_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm",
            "HH:mm:ss",
            "HH:mm"
        )

        /**
         * The id cannot be null here but can still be blank, which makes `showData` show the error
         * view. Values travel in the arguments bundle, which the framework restores when it
         * recreates the fragment.
         */
        fun newInstance(
            reservationId: String,
            organizationId: String? = null,
            emailText: String? = null
        ): ReservationConfirmationFragment {
            return ReservationConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_RESERVATION_ID, reservationId)
                    putString(ARG_ORGANIZATION_ID, organizationId)
                    putString(ARG_EMAIL_TEXT, emailText)
                }
            }
        }
    }
}
