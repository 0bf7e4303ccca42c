/*
 * Walks the user through a booking one step at a time. showData fetches free days, tapping a day
 * fetches its free times, and picking a time shows the contact fields and the book button; send
 * then posts everything. Each step calls render, which rebuilds the whole widget list from days,
 * times and the view model's Booking. Replies are LiveData observed with the view's lifecycle, so
 * a reply that arrives after the view is gone is not delivered.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// Booking a visit for an item: a free day, a free time, the contact fields; the booking service books it.
// The form's state is the view model's Booking.
class BookingFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val ITEM = "ITEM"

        /**
         * The item is stored serialized in the arguments, so it is there again after recreation.
         */
        fun newInstance(item: ItemFull) = BookingFragment().apply {
            arguments = Bundle().apply { putSerializable(ITEM, item) }
        }
    }

    private val item get() = requireArguments().getSerializable(ITEM) as ItemFull
    /**
     * Held in the activity's view model, so the choices outlive recreation of this fragment.
     */
    private val booking get() = viewModel.booking
    private var days: List<String>? = null
    private var times: List<String>? = null
    /**
     * Lazy, so each field is made only once with the stored value and render adds the same widget
     * every time, which keeps whatever was typed.
     */
    private val name by lazy { field("name", R.string.booking_name, booking.name) }
    private val email by lazy { field("email", R.string.booking_email, booking.email) }
    private val phone by lazy { field("phone", R.string.booking_phone, booking.phone) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.booking_title)
        // Both ids come from the item's first BOOKING_QUEUE and BOOKING attributes; with no such
        // attribute they stay null and are sent as empty parts.
        booking.cinnostID = item.extractAttrs(AttributeType.BOOKING_QUEUE).firstOrNull()?.value
        booking.poboID = item.extractAttrs(AttributeType.BOOKING).firstOrNull()?.value
        // A fresh open clears the last day and time; after recreation they are kept, and showData
        // reloads the times for that day.
        if (savedInstanceState == null) {
            booking.day = null
            booking.time = null
        }
    }

    override fun showData() {
        super.showData()
        w.showLoading()
        CityguideClient.instance.getBookingDates(getString(R.string.booking_dates_url), part(booking.cinnostID), part(booking.poboID), part(item.guid.toString()))
            .observe(viewLifecycleOwner) {
                w.hideLoading()
                // null when the request failed, which shows the unavailable text and no days.
                days = slots(it)
                render()
            }
        // Reloads the times for a day kept from before recreation.
        booking.day?.let { loadTimes(it) }
    }

    /**
     * A null value becomes an empty form field.
     */
    private fun part(value: String?) = (value ?: "").toRequestBody(MultipartBody.FORM)

    private fun field(id: String, hint: Int, value: String?) = EditTextWidget(id).apply {
        this.hint = appContext.getString(hint)
        textValue = value
    }

    /**
     * Only a success gives a list, made of the values of its FREE_SLOT attributes; any other
     * response gives null.
     */
    private fun slots(response: ApiResponse<CityguidePreparatorResponse>) = (response as? ApiSuccessResponse)?.body?.entities?.attribute
        ?.filter { it.type == AttributeType.FREE_SLOT.type }?.mapNotNull { it.value }

    private fun loadTimes(day: String) {
        CityguideClient.instance.getBookingTerms(getString(R.string.booking_terms_url), part(booking.cinnostID), part(booking.poboID), part(day), part(item.guid.toString()))
            .observe(viewLifecycleOwner) {
                // Drops a late reply for a day the user has since left: if Monday then Tuesday is
                // tapped and Monday's times arrive second, they are ignored.
                if (booking.day != day) return@observe
                times = slots(it)
                render()
            }
    }

    private fun text(text: String?, id: String = "", onClick: (() -> Unit)? = null) = TextWidget(id).apply {
        setText(text)
        onClick?.let { f -> onClickListener = { f() } }
    }

    private fun render() {
        val model = MyDynamicWidgetListModel()
        model.add(text(item.title))
        model.add(text(getString(if (days == null) R.string.unavailable_content else R.string.booking_label)))
        days?.forEach { d ->
            model.add(text((if (booking.day == d) "● " else "○ ") + d, "day$d") {
                booking.day = d
                booking.time = null
                times = null
                render()
                loadTimes(d)
            })
        }
        // Times show only once they have loaded for the chosen day; an empty list shows the
        // no-slots text instead.
        if (booking.day != null && times != null) {
            model.add(text(getString(if (times!!.isEmpty()) R.string.booking_no_time_slots else R.string.booking_caption_datetime)))
            times?.forEach { t -> model.add(text((if (booking.time == t) "● " else "○ ") + t, "time$t") { booking.time = t; render() }) }
        }
        if (booking.time != null) {
            model.add(text(getString(R.string.booking_caption_info)))
            model.add(name)
            model.add(email)
            model.add(phone)
            model.add(ButtonWidget("book").apply {
                setText(getString(R.string.book))
                onClickListener = { send() }
            })
        }
        w.adapter?.updateData(model)
    }

    private fun send() {
        booking.name = name.textValue
        booking.email = email.textValue
        booking.phone = phone.textValue
        // Name and email are always required; the phone is required only when the
        // booking_phone_mandatory resource is true.
        if (booking.name.isNullOrBlank() || booking.email.isNullOrBlank() || (resources.getBoolean(R.bool.booking_phone_mandatory) && booking.phone.isNullOrBlank())) {
            toast(this, getString(R.string.booking_validate_mandatory))
            return
        }
        // email is not null here, because a blank email already returned above.
        if (!ValidatorUtil.isEmailValid(booking.email!!)) {
            toast(this, getString(R.string.booking_validate_unvalidemail))
            return
        }
        w.showLoading()
        CityguideClient.instance.sendBooking(getString(R.string.booking_send_url), part(booking.cinnostID), part(booking.poboID), part(booking.name),
            part(booking.email), part(booking.phone), part(booking.day), part(booking.time), part(item.guid.toString())).observe(viewLifecycleOwner) {
            w.hideLoading()
            if (it is ApiSuccessResponse) {
                // On success, pressing OK in the confirmation leaves this screen.
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.booking_confirmation_title)
                    .setMessage(R.string.booking_confirmation_text)
                    .setPositiveButton(R.string.booking_confirmation_ok) { _, _ -> activity?.onBackPressed() }
                    .show()
            } else if ((it as? ApiErrorResponse)?.code == 409) {
                // HTTP 409 is taken to mean the slot is already booked, so the time is cleared and
                // the day's times are reloaded. The day is set at this point, because the form
                // only shows after a day and a time were chosen.
                toast(this, getString(R.string.error_dateAlreadyBooked))
                booking.time = null
                loadTimes(booking.day!!)
            } else {
                toast(this, getString(R.string.unavailable_content))
            }
        }
    }
}
