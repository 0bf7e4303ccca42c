/*
 * Shows one reservation and lets the user add it to a calendar, contact the manager, read the
 * cancellation terms, pay or cancel it. showData loads the booking through ReservationRepository
 * by the id from the arguments, caches it in reservation and passes it to renderModel, which
 * rebuilds the whole widget list. Payment opens the returned URL in a custom tab, and the app
 * redirect arriving through onIntent, or a paymentDone call, clears the cache and fetches again.
 * The isPaying and isCancelling flags block duplicate requests and are read only when buttons are
 * built, so each flag change is followed by a re-render.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.IPaymentFragment
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.model.ReservationBooking
import cz.jalmevel.cityguide.model.ReservationBookingSlot
import cz.jalmevel.cityguide.model.ReservationContactSnapshot
import cz.jalmevel.cityguide.model.ReservationPayReq
import cz.jalmevel.cityguide.model.ReservationRule
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationBookingDetailOverviewWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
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

/**
 * Only the two ids are kept in the arguments bundle; the cached booking and the request flags are
 * plain fields that onCreate does not restore, so a recreated fragment starts with an empty cache
 * and fetches again.
 */
class ReservationBookingDetailFragment : BaseDynamicWidgetFragmentV2(false), IPaymentFragment {

    companion object {
        private const val ARG_RESERVATION_ID = "ARG_RESERVATION_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val TITLE = "Detail rezervace"
        private const val PAYMENT_DONE_HOST = "paymentdone"
        private const val RESERVATION_ID_QUERY = "reservation_id"
        private const val MISSING_RESERVATION_ID_MESSAGE = "Chybí ID rezervace."
        private const val LOAD_ERROR_MESSAGE = "Detail rezervace se nepodařilo načíst."
        /**
         * canBePaid matches these after trim and lowercase only, so "pending_payment" needs the
         * underscore here, while the status badge also accepts a hyphen.
         */
        private val PAYABLE_STATES = setOf("pending", "pending_payment")

        /**
         * Both ids go into the arguments bundle and are read back in onCreate; a null
         * organizationId stays null and is passed unchanged to every repository call.
         */
        fun newInstance(
            reservationId: String,
            organizationId: String? = null
        ): ReservationBookingDetailFragment {
            return ReservationBookingDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_RESERVATION_ID, reservationId)
                    putString(ARG_ORGANIZATION_ID, organizationId)
                }
            }
        }
    }

    private var reservationId: String? = null
    private var organizationId: String? = null
    /**
     * Cached booking; when it is non-null, showData renders it without a network call, so every
     * path that wants fresh data sets this to null first.
     */
    private var reservation: ReservationBooking? = null
    /**
     * True while a cancel request is in flight; cancelReservation returns early while it is set,
     * and cancelButtonWidget disables the button from it.
     */
    private var isCancelling: Boolean = false
    /**
     * Same role for payment: startReservationPayment refuses to start while it is true, and
     * payButtonWidget reads it when the button is built.
     */
    private var isPaying: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = TITLE
        reservationId = arguments?.getString(ARG_RESERVATION_ID)
        organizationId = arguments?.getString(ARG_ORGANIZATION_ID)
        // Pull-to-refresh drops the cache so showData goes back to the repository instead of
        // drawing the old booking again.
        w.swipeToRefresh {
            reservation = null
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle, withDivider = true)
            handleBottomNavigation(false)
        }
    }

    /**
     * Same reload as the redirect path in onIntent, for when completion is reported through the
     * payment interface.
     */
    override fun paymentDone() {
        reloadReservation()
    }

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        if (intent?.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            // Matches the scheme and host built by buildPaymentRedirectUrl; the reservation_id
            // query parameter is not checked, so any payment-done redirect reloads the booking
            // this fragment shows.
            if (uri?.scheme == getString(R.string.payment_scheme) &&
                intent.data?.host == PAYMENT_DONE_HOST
            ) {
                reloadReservation()
            }
        }
    }

    override fun showData() {
        // Cached path: render at once and stop the refresh spinner that the swipe handler may have
        // started.
        reservation?.let {
            renderModel(it)
            w.swipeLayout?.isRefreshing = false
            return
        }

        val currentReservationId = reservationId
        // A null or blank id never reaches the repository; the user sees the missing-id message
        // instead.
        if (currentReservationId.isNullOrBlank()) {
            renderError(MISSING_RESERVATION_ID_MESSAGE)
            return
        }

        renderLoading()
        ReservationRepository.reservationDetail(currentReservationId, organizationId)
            .observeOnceWhenFinished(viewLifecycleOwner) {
                // The spinner follows the request: on while LOADING, off as soon as any other
                // status arrives.
                w.swipeLayout?.isRefreshing = it.status == Status.LOADING
                // A LOADING emission without a reservation body is skipped, so the text from
                // renderLoading stays on screen.
                if (it.status == Status.LOADING && it.data?.body?.reservation == null) return@observeOnceWhenFinished

                when (it.status) {
                    // A SUCCESS whose body has no reservation is shown as a load error; only a
                    // non-null booking is cached.
                    Status.SUCCESS -> it.data?.body?.reservation?.let { loadedReservation ->
                        reservation = loadedReservation
                        renderModel(loadedReservation)
                    } ?: renderError(LOAD_ERROR_MESSAGE)
                    else -> renderError(LOAD_ERROR_MESSAGE)
                }
            }
    }

    /**
     * Replaces the whole list with one centred message; unlike renderError it leaves the loading
     * overlay as it is.
     */
    private fun renderLoading() {
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(W.baseTextWidget(text = "Načítání detailu rezervace...").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            })
        })
    }

    /**
     * Hides the loading overlay first, then shows the message alone, so no reservation widgets
     * remain after an error.
     */
    private fun renderError(message: String) {
        w.hideLoading()
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(W.baseTextWidget(text = message).apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            })
        })
    }

    /**
     * Rebuilt from scratch on each call; button enabled states come from isPaying and isCancelling
     * at this moment, which is why callers re-render after changing those flags.
     */
    private fun renderModel(reservation: ReservationBooking) {
        sectionTitle = TITLE
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, withDivider = true)
        w.hideLoading()
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(ReservationBookingDetailOverviewWidget().apply {
                // venueTitle returns null for a missing or blank name, so the header falls back to
                // the screen title.
                venueTitleText = reservation.venueTitle() ?: TITLE
                venueSubtitleText = reservation.subtitleLabel()
                numberText = reservation.reservationNumber().takeIf { it.isNotBlank() }.orEmpty()
                statusText = reservation.statusLabel()
                // One computed appearance feeds both badge colours, so text and background always
                // come from the same state branch.
                val statusAppearance = reservation.statusBadgeAppearance()
                statusTextColor = statusAppearance.textColor
                statusBackgroundColor = statusAppearance.backgroundColor
                dateText = reservation.dateLabel()
                timeText = reservation.timeLabel()
                durationText = reservation.durationLabel()
                rateText = reservation.rateLabel()
                priceText = reservation.priceLabel()
            })

            val actionRows = reservation.buildActionRows()
            // buildActionRows always adds the terms row, so this branch runs for every booking;
            // the calendar and contact rows are optional.
            if (actionRows.isNotEmpty()) {
                add(SpaceWidget().apply {
                    heightPx = getDp(16)
                })
                actionRows.forEachIndexed { index, item ->
                    add(CardContentWidget().apply {
                        // First/last flags let the card widget draw the rows as one group; with a
                        // single row both are true.
                        isFirst = index == 0
                        isLast = index == actionRows.lastIndex
                        title = item.title
                        subtitle = item.subtitle.orEmpty()
                        icon = item.icon
                        setOnClickListener { item.onClick() }
                    })
                }
            }

            // canBePaid and canBeCancelled accept disjoint states, so at most one of the pay and
            // cancel buttons is shown.
            if (reservation.canBePaid()) {
                add(SpaceWidget().apply {
                    heightPx = getDp(24)
                })
                add(payButtonWidget(reservation))
            }

            if (reservation.canBeCancelled()) {
                add(SpaceWidget().apply {
                    heightPx = getDp(24)
                })
                add(cancelButtonWidget(reservation))
            } else {
                add(SpaceWidget().apply {
                    heightPx = getDp(24)
                })
            }
        })
    }

    /**
     * Builds up to three rows: calendar when the booking has both a start date and a start time,
     * contact when a phone or email is found, and the terms row in every case. The click lambdas
     * capture this booking, so they act on the data of the render that built them.
     */
    private fun ReservationBooking.buildActionRows(): List<ActionRow> {
        val iconColor = getETColor(appContext, R.color.black)
        return buildList {
            if (hasCalendarDate()) {
                add(ActionRow(
                    title = "Přidat do kalendáře",
                    icon = Icon("assets://kalendar", iconColor),
                    onClick = { addToCalendar() }
                ))
            }
            // contactText prefers phone over email, and contactManager uses the same order, so the
            // subtitle shows the number or address a tap will use.
            contactText()?.let { contact ->
                add(ActionRow(
                    title = "Kontaktovat správce",
                    subtitle = contact,
                    icon = Icon("assets://phone", iconColor),
                    onClick = { contactManager(contactSnapshot) }
                ))
            }
            add(ActionRow(
                title = "Obchodní podmínky",
                icon = Icon("assets://info", iconColor),
                onClick = { showCancellationPolicy(rulesSnapshot, this@buildActionRows) }
            ))
        }
    }

    /**
     * Outlined button with a 1dp stroke and 24dp bottom padding; a tap only opens the confirmation
     * dialog, and the request starts from the dialog's positive button.
     */
    private fun cancelButtonWidget(reservation: ReservationBooking) = RoundedButtonWidget().apply {
        fillColor = ContextCompat.getColor(requireContext(), R.color.white)
        textColor = ContextCompat.getColor(requireContext(), android.R.color.holo_red_light)
        heightPx = getDp(50)
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        roundRadiusPx = getDp(18.0f)
        paddingBottomPx = getDp(24)
        strokeWidthPx = getDp(1)
        strokeColor = ContextCompat.getColor(requireContext(), android.R.color.holo_red_light)
        // Read once at build time; the widget does not follow later changes of isCancelling.
        enable = !isCancelling
        text = "Zrušit rezervaci"
        setOnClickListener {
            confirmCancelReservation(reservation)
        }
    }

    private fun payButtonWidget(reservation: ReservationBooking) = RoundedButtonWidget().apply {
        fillColor = getThemeColor(appContext, R.attr.colorPrimary)
        textColor = ContextCompat.getColor(requireContext(), R.color.white)
        heightPx = getDp(50)
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        roundRadiusPx = getDp(18.0f)
        paddingBottomPx = getDp(0)
        enable = !isPaying
        text = "Zaplatit rezervaci"
        setOnClickListener {
            startReservationPayment(reservation)
        }
    }

    private fun startReservationPayment(reservation: ReservationBooking) {
        // Repeat taps during a request are ignored; a booking without an id is left untouched and
        // the flag is never set.
        if (isPaying) return
        val reservationId = reservation.id ?: return
        isPaying = true
        // Re-rendering before the request draws the pay button disabled, then the loading overlay
        // is shown on top.
        renderModel(reservation)
        w.showLoading()

        ReservationRepository.reservationPay(
            id = reservationId,
            organizationId = organizationId,
            body = ReservationPayReq(
                redirectUrl = buildPaymentRedirectUrl(reservationId)
            )
        ).observeOnceWhenFinished(viewLifecycleOwner) {
            // Intermediate LOADING emissions are ignored; the flag and overlay are reset only on
            // the final status.
            if (it.status == Status.LOADING) return@observeOnceWhenFinished
            isPaying = false
            w.hideLoading()

            when (it.status) {
                Status.SUCCESS -> {
                    val url = it.data?.body?.url
                    // A SUCCESS without a usable URL is treated like a failure and shows the same
                    // toast.
                    if (!url.isNullOrBlank()) {
                        CustomTabsIntent.Builder()
                            .build()
                            .launchUrl(requireContext(), Uri.parse(url))
                        // Re-rendering re-enables the pay button now that isPaying is false; the
                        // booking itself is refreshed later, when the redirect or paymentDone
                        // arrives.
                        renderModel(reservation)
                    } else {
                        Toast.makeText(requireContext(), "Platbu se nepodařilo zahájit.", Toast.LENGTH_SHORT).show()
                        renderModel(reservation)
                    }
                }
                else -> {
                    Toast.makeText(requireContext(), "Platbu se nepodařilo zahájit.", Toast.LENGTH_SHORT).show()
                    renderModel(reservation)
                }
            }
        }
    }

    /**
     * Builds the return address for the payment page, e.g.
     * "<scheme>://paymentdone?reservation_id=abc" with the scheme from the payment_scheme string
     * resource; onIntent recognises exactly this scheme and host.
     */
    private fun buildPaymentRedirectUrl(reservationId: String): String {
        return Uri.Builder()
            .scheme(getString(R.string.payment_scheme))
            .authority(PAYMENT_DONE_HOST)
            .appendQueryParameter(RESERVATION_ID_QUERY, reservationId)
            .build()
            .toString()
    }

    /**
     * The negative button has no listener, so it only closes the dialog and nothing changes.
     */
    private fun confirmCancelReservation(reservation: ReservationBooking) {
        AlertDialog.Builder(requireContext())
            .setTitle("Zrušit rezervaci")
            .setMessage("Opravdu chcete tuto rezervaci zrušit?")
            .setPositiveButton("Zrušit rezervaci") { _, _ ->
                cancelReservation(reservation)
            }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    private fun cancelReservation(reservation: ReservationBooking) {
        // The id check runs before the flag is set, so a booking without an id never leaves
        // isCancelling stuck at true.
        val reservationId = reservation.id ?: return
        if (isCancelling) return
        isCancelling = true
        // Unlike payment, the list is not re-rendered here; the overlay is shown and the flag
        // alone blocks a second request.
        w.showLoading()

        ReservationRepository.reservationCancel(
            id = reservationId,
            organizationId = organizationId
        ).observeOnceWhenFinished(viewLifecycleOwner) {
            // LOADING emissions are skipped so the flag and overlay stay in place until a final
            // status arrives.
            if (it.status == Status.LOADING) return@observeOnceWhenFinished
            isCancelling = false
            w.hideLoading()

            when (it.status) {
                Status.SUCCESS -> {
                    val updatedReservation = it.data?.body?.reservation
                    // When the response carries the updated booking it replaces the cache
                    // directly; otherwise the cache is cleared and showData fetches the booking
                    // again.
                    if (updatedReservation != null) {
                        this.reservation = updatedReservation
                        renderModel(updatedReservation)
                    } else {
                        this.reservation = null
                        showData()
                    }
                    // The success toast appears in both branches, even when the new state still
                    // has to be fetched.
                    Toast.makeText(requireContext(), "Rezervace byla zrušena.", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(requireContext(), "Rezervaci se nepodařilo zrušit.", Toast.LENGTH_SHORT).show()
                    // On failure the booking passed in is rendered again, restoring the screen as
                    // it was before the request.
                    renderModel(reservation)
                }
            }
        }
    }

    /**
     * Also resets the payment flag and overlay, so whichever path triggers the reload, the
     * refetched booking is drawn with an enabled pay button and no overlay.
     */
    private fun reloadReservation() {
        isPaying = false
        w.hideLoading()
        reservation = null
        showData()
    }

    /**
     * Opens the system event editor prefilled; the begin time joins dateFrom with startAt, the end
     * time joins dateTo, or dateFrom when it is absent, with endAt. Each time is added only if it
     * parses, so an unparseable end leaves the editor's own default.
     */
    private fun ReservationBooking.addToCalendar() {
        val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
        intent.putExtra(CalendarContract.Events.TITLE, reservationVenue?.name ?: TITLE)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, note.orEmpty())
        sortTime(dateFrom, startAt)?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
        sortTime(dateTo ?: dateFrom, endAt)?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
        // When Intents.startSafe reports false, the calendar_unavailable message is shown as a
        // toast.
        if (!Intents.startSafe(requireContext(), intent)) toast(this@ReservationBookingDetailFragment, getString(R.string.calendar_unavailable))
    }

    /**
     * Phone wins over email, and with neither the tap does nothing; both intents go through
     * IntentUtils.startSafe with the application context.
     */
    private fun contactManager(contact: ReservationContactSnapshot?) {
        val phone = phoneText(contact)
        if (!phone.isNullOrBlank()) {
            IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(phone))
            return
        }
        val email = emailText(contact)
        if (!email.isNullOrBlank()) {
            IntentUtils.startSafe(appContext, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
        }
    }

    private fun showCancellationPolicy(rules: ReservationRule?, reservation: ReservationBooking) {
        val cancellationDeadlineHours = rules?.cancellationDeadlineHours
        // Priority: a non-blank cancellation reason on the booking, then a deadline greater than
        // zero hours, else a generic text; a deadline of 0 or below counts as no rule. E.g. a
        // deadline of 48 gives the text with "48 hodin".
        val policyText = when {
            !reservation.cancellationReason.isNullOrBlank() ->
                "Rezervace byla zrušena. Důvod: ${reservation.cancellationReason}"
            cancellationDeadlineHours != null && cancellationDeadlineHours > 0 ->
                "Rezervaci lze zrušit nejpozději $cancellationDeadlineHours hodin před začátkem."
            else ->
                "Storno politika není k dispozici."
        }
        val padding = getDp(24)
        // A plain TextView with 24dp padding on every side carries the text instead of setMessage.
        val textView = TextView(requireContext()).apply {
            text = policyText
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            setTextSize(16f)
            setPadding(padding, padding, padding, padding)
        }
        AlertDialog.Builder(requireContext())
            .setTitle("Storno politika")
            .setView(textView)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Trims the name and turns blank into null, so callers can supply a fallback with the elvis
     * operator.
     */
    private fun ReservationBooking.venueTitle(): String? {
        return reservationVenue?.name?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun ReservationBooking.subtitleLabel(): String {
        return typeLabel(reservationVenue?.venueType).orEmpty()
    }

    /**
     * Only SPORTS and CULTURAL have labels; UNKNOWN and null give null, which subtitleLabel turns
     * into an empty subtitle.
     */
    private fun typeLabel(type: ReservationVenueType?): String? {
        return when (type) {
            ReservationVenueType.SPORTS -> getString(R.string.reservation_summary_venue_type_sports)
            ReservationVenueType.CULTURAL -> getString(R.string.reservation_summary_venue_type_cultural)
            ReservationVenueType.UNKNOWN -> null
            null -> null
        }
    }

    /**
     * Matches the trimmed, lowercased state exactly, which is why each cancelled state is listed
     * in both spellings. Anything else, including "expired" and hyphenated spellings, falls back
     * to the first payment's state text, then the raw trimmed state, then an empty string. E.g. "
     * Pending_Payment" becomes "pending_payment" and gets the awaiting-payment label.
     */
    private fun ReservationBooking.statusLabel(): String {
        return when (state?.trim()?.lowercase(java.util.Locale.ROOT)) {
            "confirmed", "paid" -> "Potvrzeno"
            "completed" -> "Dokončeno"
            "pending", "pending_payment" -> "Čeká na platbu"
            "pending_preview", "preview" -> "Rozpracováno"
            "cancelled", "cancelled_by_user", "cancelled_by_admin", "canceled", "canceled_by_user", "canceled_by_admin" -> "Zrušeno"
            else -> payments?.firstOrNull()?.paymentStateText?.trim()?.takeIf { it.isNotBlank() } ?: state?.trim().orEmpty()
        }
    }

    /**
     * Compares after normalizedReservationState removes "_" and "-", so "cancelled_by_user" and
     * "cancelled-by-user" hit the same branch. The else branch reuses the confirmed colour pair,
     * so unknown or empty states get that badge.
     */
    private fun ReservationBooking.statusBadgeAppearance(): ReservationStatusBadgeAppearance {
        return when (normalizedReservationState(state)) {
            "canceledbyuser",
            "canceledbyadmin",
            "canceled",
            "cancelledbyuser",
            "cancelledbyadmin",
            "cancelled",
            "expired",
            "noshow" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#D33A32"),
                backgroundColor = Color.parseColor("#FDE8E8")
            )
            "pending",
            "pendingpayment" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#B25000"),
                backgroundColor = Color.parseColor("#FFF1D6")
            )
            "preview",
            "pendingpreview" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#0A84FF"),
                backgroundColor = Color.parseColor("#E7F1FF")
            )
            "confirmed",
            "paid",
            "completed" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
            else -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
        }
    }

    /**
     * Null becomes an empty string; e.g. " Pending-Payment " becomes "pendingpayment".
     */
    private fun normalizedReservationState(state: String?): String {
        return state?.trim()
            ?.lowercase(java.util.Locale.ROOT)
            ?.replace("_", "")
            ?.replace("-", "")
            .orEmpty()
    }

    /**
     * Prefers the first payment's order number; otherwise the first eight characters of the id in
     * upper case, e.g. "a1b2c3d4e5" gives "A1B2C3D4"; with neither, an empty string.
     */
    private fun ReservationBooking.reservationNumber(): String {
        return payments?.firstOrNull()?.orderNumber?.trim()?.takeIf { it.isNotBlank() }
            ?: id?.take(8)?.uppercase(java.util.Locale.ROOT).orEmpty()
    }

    /**
     * An unparseable or missing start gives "-". A range appears only when both ends format
     * differently, so an end equal to the start collapses into one date.
     */
    private fun ReservationBooking.dateLabel(): String {
        val fromDate = dateFrom?.toDisplayDate()
        val toDate = dateTo?.toDisplayDate()
        return when {
            fromDate.isNullOrBlank() -> "-"
            !toDate.isNullOrBlank() && fromDate != toDate -> "$fromDate - $toDate"
            else -> fromDate
        }
    }

    /**
     * Slot rows come first, joined by newlines; only when no slot has displayable start and end
     * times does it fall back to the booking's own startAt and endAt, showing just the start if
     * the end is missing.
     */
    private fun ReservationBooking.timeLabel(): String {
        val slotRows = reservationSlots.toTimeRows(
            showDayPrefix = isMultiDay(),
            fallbackDate = dateFrom
        )
        if (slotRows.isNotEmpty()) {
            return slotRows.joinToString("\n")
        }

        val start = startAt.toDisplayTime()
        val end = endAt.toDisplayTime()
        return when {
            start.isNullOrBlank() -> "-"
            end.isNullOrBlank() -> start
            else -> "$start-$end"
        }
    }

    /**
     * Both ends must be non-blank and differ as strings; the result decides whether slot rows get
     * a weekday prefix.
     */
    private fun ReservationBooking.isMultiDay(): Boolean {
        return !dateFrom.isNullOrBlank() && !dateTo.isNullOrBlank() && dateFrom != dateTo
    }

    /**
     * totalDurationMinutes wins over the summed slot durations, and the count covers every slot,
     * including ones whose times did not parse. E.g. 90 minutes over 3 slots gives "1,5 h (3
     * sloty)"; with no slots just "1,5 h"; with no minutes "-".
     */
    private fun ReservationBooking.durationLabel(): String {
        val minutes = totalDurationMinutes ?: reservationSlots.durationMinutes()
        val duration = minutes?.toDurationText() ?: "-"
        val slotsCount = reservationSlots.orEmpty().size
        return if (slotsCount > 0) {
            "$duration ($slotsCount ${slotWord(slotsCount)})"
        } else {
            duration
        }
    }

    private fun ReservationBooking.rateLabel(): String? {
        return priceTierApplied?.text
    }

    /**
     * Price falls back to subtotal, then to the sum of slot amounts; a sum of 0 becomes null and
     * shows "-", while an explicit price of 0.0 shows "0 Kč". Currency falls back from the booking
     * to the first slot, then the first payment.
     */
    private fun ReservationBooking.priceLabel(): String {
        val value = price
            ?: subtotal
            ?: reservationSlots.orEmpty()
                .mapNotNull { it.amount }
                .sum()
                .takeIf { it > 0.0 }
        val currencyCode = currency
            ?: reservationSlots?.firstOrNull()?.currency
            ?: payments?.firstOrNull()?.currency
        return value.toMoneyText(currencyCode)
    }

    /**
     * Only "confirmed" qualifies after trim and lowercase; paid, completed and pending bookings
     * get no cancel button.
     */
    private fun ReservationBooking.canBeCancelled(): Boolean {
        return when (state?.trim()?.lowercase(java.util.Locale.ROOT)) {
            "confirmed" -> true
            else -> false
        }
    }

    private fun ReservationBooking.canBePaid(): Boolean {
        // A null state can never be paid.
        val normalizedState = state?.trim()?.lowercase(java.util.Locale.ROOT) ?: return false
        return normalizedState in PAYABLE_STATES
    }

    /**
     * Matches what addToCalendar needs for a begin time; the calendar row is hidden when either
     * part is missing.
     */
    private fun ReservationBooking.hasCalendarDate(): Boolean {
        return !dateFrom.isNullOrBlank() && !startAt.isNullOrBlank()
    }

    private fun ReservationBooking.contactText(): String? {
        return phoneText(contactSnapshot) ?: emailText(contactSnapshot)
    }

    /**
     * contactPhone is preferred over phone, and blank values are skipped as if absent.
     */
    private fun phoneText(snapshot: ReservationContactSnapshot?): String? {
        return snapshot?.contactPhone?.trim()?.takeIf { it.isNotBlank() }
            ?: snapshot?.phone?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * Same precedence for email: contactEmail first, then email.
     */
    private fun emailText(snapshot: ReservationContactSnapshot?): String? {
        return snapshot?.contactEmail?.trim()?.takeIf { it.isNotBlank() }
            ?: snapshot?.email?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun ReservationBookingSlot.timeLabel(): String? {
        val start = startAt.toDisplayTime()
        val end = endAt.toDisplayTime()
        return when {
            start.isNullOrBlank() -> null
            end.isNullOrBlank() -> null
            else -> "$start-$end"
        }
    }

    /**
     * One slot's time range: dayKey groups slots by day, the millis order and join them, and the
     * texts are what gets displayed.
     */
    data class SlotTimeRange(
        val dayKey: String?,
        val dayLabel: String?,
        val startMillis: Long?,
        val endMillis: Long?,
        val startText: String,
        val endText: String
    )

    private data class ActionRow(
        val title: String,
        val subtitle: String? = null,
        val icon: Icon? = null,
        val onClick: () -> Unit
    )

    private data class ReservationStatusBadgeAppearance(
        val textColor: Int,
        val backgroundColor: Int
    )

    /**
     * Slots lacking either display time are dropped; the rest sort by start, then end, then start
     * text, with unparsed millis last. Days keep the order they first appear in, each day's ranges
     * are merged, and in multi-day bookings the first row of a day carries the weekday label while
     * later rows are indented by three spaces. E.g. slots 10:00-11:00, 11:00-12:00 and 14:00-15:00
     * on one day give "10:00-12:00" and "14:00-15:00".
     */
    private fun List<ReservationBookingSlot>?.toTimeRows(
        showDayPrefix: Boolean,
        fallbackDate: String?
    ): List<String> {
        val ranges = orEmpty()
            .mapNotNull { it.toSlotTimeRange(fallbackDate) }
            .sortedWith(compareBy({ it.startMillis ?: Long.MAX_VALUE }, { it.endMillis ?: Long.MAX_VALUE }, { it.startText }))

        if (ranges.isEmpty()) return emptyList()

        return ranges.groupBy { it.dayKey }
            .flatMap { (_, dayRanges) ->
                val mergedRanges = dayRanges.mergeConsecutiveRanges()
                mergedRanges.mapIndexed { index, range ->
                    val timeLabel = "${range.startText}-${range.endText}"
                    when {
                        showDayPrefix && index == 0 -> listOfNotNull(range.dayLabel, timeLabel).joinToString(" ")
                        showDayPrefix -> "   $timeLabel"
                        else -> timeLabel
                    }
                }
            }
            .distinct()
    }

    /**
     * Each slot is parsed against fallbackDate, so slots holding bare times all land on that day,
     * while a time that already contains a date keeps its own. Without start millis, dayKey and
     * dayLabel are null and such slots group together.
     */
    private fun ReservationBookingSlot.toSlotTimeRange(fallbackDate: String?): SlotTimeRange? {
        val startMillis = sortTime(fallbackDate, startAt)
        val endMillis = sortTime(fallbackDate, endAt)
        val startText = startAt.toDisplayTime()
        val endText = endAt.toDisplayTime()
        return if (startText.isNullOrBlank() || endText.isNullOrBlank()) {
            null
        } else {
            val dayDate = startMillis?.let { java.util.Date(it) }
            SlotTimeRange(
                dayKey = dayDate?.toDayKey(),
                dayLabel = dayDate?.toDayShortLabel(),
                startMillis = startMillis,
                endMillis = endMillis,
                startText = startText,
                endText = endText
            )
        }
    }

    // Joins ranges of the same day where one ends exactly when the next starts
    private fun List<SlotTimeRange>.mergeConsecutiveRanges(): List<SlotTimeRange> {
        // Expects input already sorted by toTimeRows; a merge keeps the previous range's start and
        // day and takes the later end. A null endMillis never merges.
        return fold(mutableListOf<SlotTimeRange>()) { result, range ->
            val previous = result.lastOrNull()
            if (
                previous != null &&
                previous.dayKey == range.dayKey &&
                previous.endMillis != null &&
                previous.endMillis == range.startMillis
            ) {
                result[result.lastIndex] = previous.copy(
                    endMillis = range.endMillis,
                    endText = range.endText
                )
            } else {
                result.add(range)
            }
            result
        }
    }

    /**
     * Formatted in the device's default time zone, as is every SimpleDateFormat here.
     */
    private fun java.util.Date.toDayKey(): String {
        return SimpleDateFormat("yyyy-MM-dd", LOCALE_CZ).format(this)
    }

    private fun java.util.Date.toDayShortLabel(): String {
        // DAY_OF_WEEK runs from 1 to 7 and all seven values are keys of DAY_SHORT_LABELS.
        return java.util.Calendar.getInstance().apply { time = this@toDayShortLabel }
            .let { calendar -> DAY_SHORT_LABELS[calendar.get(java.util.Calendar.DAY_OF_WEEK)].orEmpty() }
    }

    /**
     * Slots that cannot be measured add nothing, and a total of 0 becomes null so durationLabel
     * shows "-".
     */
    private fun List<ReservationBookingSlot>?.durationMinutes(): Int? {
        return orEmpty()
            .mapNotNull { it.durationMinutes() }
            .sum()
            .takeIf { it > 0 }
    }

    /**
     * Parsed without a date, so bare times compare within one day; an end not after the start,
     * e.g. 23:00 to 01:00, yields null. Integer division drops seconds: 10:00 to 11:30 is
     * 5,400,000 ms / 60,000 = 90.
     */
    private fun ReservationBookingSlot.durationMinutes(): Int? {
        val start = sortTime(null, startAt)
        val end = sortTime(null, endAt)
        if (start == null || end == null || end <= start) return null
        return ((end - start) / 60_000).toInt()
    }

    /**
     * Used for all parsing and formatting here, giving Czech month and weekday names and comma
     * decimals.
     */
    private val LOCALE_CZ = Locale("cs", "CZ")
    private val DAY_SHORT_LABELS = mapOf(
        java.util.Calendar.MONDAY to "po",
        java.util.Calendar.TUESDAY to "út",
        java.util.Calendar.WEDNESDAY to "st",
        java.util.Calendar.THURSDAY to "čt",
        java.util.Calendar.FRIDAY to "pá",
        java.util.Calendar.SATURDAY to "so",
        java.util.Calendar.SUNDAY to "ne"
    )
    /**
     * Tried in order and the first pattern that parses wins. SimpleDateFormat.parse(String) need
     * not consume the whole text, so longer patterns come first; otherwise "yyyy-MM-dd" would
     * accept a date-time and drop its time.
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
     * Czech noun forms: 1 takes one form, 2 to 4 another, and everything else, including 0 and 5
     * or more, the third.
     */
    private fun slotWord(count: Int): String {
        return when {
            count == 1 -> "slot"
            count in 2..4 -> "sloty"
            else -> "slotů"
        }
    }

    /**
     * Below 60 as whole minutes, e.g. "45 min"; from 60 as hours with at most one decimal in Czech
     * format, e.g. 90 gives "1,5 h", 120 gives "2 h", and 100 (1.666…) gives "1,7 h".
     */
    private fun Int.toDurationText(): String {
        return when {
            this < 60 -> "$this min"
            else -> {
                val hours = this / 60.0
                val formatted = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
                    minimumFractionDigits = 0
                    maximumFractionDigits = 1
                }.format(hours)
                "$formatted h"
            }
        }
    }

    private fun String.toTierLabel(): String {
        return when (trim().lowercase(java.util.Locale.ROOT)) {
            "public" -> "Veřejnost"
            "resident" -> "Rezident"
            "" -> ""
            else -> trim().replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(LOCALE_CZ) else char.toString()
            }
        }
    }

    /**
     * Null gives "-". Whole amounts print without decimals, others with up to two, e.g. 250.0
     * gives "250 Kč" and 99.5 gives "99,5 Kč". A null, empty or CZK currency shows "Kč"; any other
     * code is printed as passed in, not upper-cased.
     */
    private fun Double?.toMoneyText(currency: String?): String {
        if (this == null) return "-"
        val formatter = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = if (this@toMoneyText % 1.0 == 0.0) 0 else 2
        }
        val formatted = formatter.format(this)
        val normalizedCurrency = currency?.uppercase(java.util.Locale.ROOT)
        val currencyLabel = if (normalizedCurrency.isNullOrEmpty() || normalizedCurrency == "CZK") {
            "Kč"
        } else {
            currency
        }
        return "$formatted $currencyLabel"
    }

    /**
     * Parses only the yyyy-MM-dd pattern and returns the capitalised Czech weekday abbreviation
     * followed by day and month name, or null when parsing fails.
     */
    private fun String.toDisplayDate(): String? {
        return parseDate(this, "yyyy-MM-dd")?.let { date ->
            val weekday = SimpleDateFormat("EEE", LOCALE_CZ).format(date)
            val day = SimpleDateFormat("d. MMMM", LOCALE_CZ).format(date)
            val weekdayLabel = weekday.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(LOCALE_CZ) else char.toString()
            }
            "$weekdayLabel $day"
        }
    }

    /**
     * Null or blank gives null. The first pattern that parses is reformatted as HH:mm; if none
     * does, the first five characters of the trimmed text are shown as they are.
     */
    private fun String?.toDisplayTime(): String? {
        val value = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return DATE_TIME_PATTERNS.firstNotNullOfOrNull { pattern ->
            parseDate(value, pattern)?.let { date ->
                SimpleDateFormat("HH:mm", LOCALE_CZ).format(date)
            }
        } ?: value.take(5)
    }

    private fun sortTime(date: String?, time: String?): Long? {
        return parseReservationDateTime(date, time)
    }

    /**
     * Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over;
     * runCatching turns the parse exception into null.
     */
    private fun parseDate(value: String, pattern: String): Date? {
        return runCatching {
            SimpleDateFormat(pattern, LOCALE_CZ).apply { isLenient = false }.parse(value)
        }.getOrNull()
    }

    // A bare time value gets the given date prepended before parsing
    private fun parseReservationDateTime(date: String?, time: String?): Long? {
        val timeValue = time?.trim()?.takeIf { it.isNotBlank() } ?: return null
        // A "-" marks a time that already carries a date; only bare times get the date prepended,
        // e.g. date D and "10:00" become "D 10:00", matched by "yyyy-MM-dd HH:mm". With no date, a
        // bare time is parsed alone by the time-only patterns.
        val normalizedDateTime = if (!date.isNullOrBlank() && !timeValue.contains("-")) {
            "${date.trim()} $timeValue"
        } else {
            timeValue
        }

        // Returns epoch millis from the first pattern that parses, or null when none does.
        return DATE_TIME_PATTERNS.firstNotNullOfOrNull { pattern ->
            parseDate(normalizedDateTime, pattern)?.time
        }
    }
}
