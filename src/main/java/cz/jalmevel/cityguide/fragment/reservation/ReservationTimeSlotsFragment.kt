/*
 * Loads the day view for the venue and date in its arguments once, keeps it in dayView and renders
 * its cells as rows; showData reloads only while dayView is null. Tapping a pickable cell toggles
 * it in selected and renders again. As soon as anything is picked, the e-mail field and the
 * reserve button appear. reserve turns the picks into the slot picks of a draft and, when a
 * reservation id comes back, moves on to the confirmation. Otherwise it shows an error, clears
 * dayView and the picks, and loads the day again.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationCreateContactSnapshot
import cz.jalmevel.cityguide.model.ReservationCreateDraft
import cz.jalmevel.cityguide.model.ReservationCreateReq
import cz.jalmevel.cityguide.model.ReservationDayView
import cz.jalmevel.cityguide.model.ReservationDayViewReq
import cz.jalmevel.cityguide.model.ReservationPickableCell
import cz.jalmevel.cityguide.model.ReservationPricePreviewSlotPick
import cz.jalmevel.cityguide.model.ReservationUnavailableReason
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import java.text.SimpleDateFormat
import java.util.Locale

// A day's time slots to pick from; the picked ones are reserved with the contact e-mail.
class ReservationTimeSlotsFragment : BaseDynamicWidgetFragmentV2(false) {

    data class TimeRange(val start: String, val end: String)

    /**
     * A picked cell together with the day view it came from.
     */
    data class SelectedCell(val dayView: ReservationDayView, val cell: ReservationPickableCell)

    /**
     * The recycler's top padding from before any bar was added, saved on the first call so that
     * repeated calls do not stack up.
     */
    private var recyclerOriginalPaddingTop: Int? = null
    private var dayView: ReservationDayView? = null
    /**
     * Set by a failed load or a failed reservation and shown above the list. Nothing here clears
     * it, so it stays on later renders.
     */
    private var errorText: String? = null
    /**
     * Kept across renders and cleared only when a reservation fails.
     */
    private val selected = mutableListOf<SelectedCell>()
    /**
     * Kept as a field so the typed address survives the re-render after each pick.
     */
    private val emailWidget = W.getEditTextWidget("E-mail", "", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        EditorInfo.IME_ACTION_DONE)
    private val venueId get() = arguments?.getString(ARG_VENUE_ID).orEmpty()
    private val organizationId get() = arguments?.getString(ARG_ORGANIZATION_ID)
    private val date get() = arguments?.getString(ARG_DATE).orEmpty()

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
        // A day that is already loaded is only drawn again, so coming back to the screen keeps the
        // picks.
        if (dayView != null) return render()
        w.showLoading()
        // The date is passed as both start and end, so one day is requested, and only the first
        // day view is used.
        ReservationRepository.reservationDayView(venueId, date, date, ReservationDayViewReq(organization = organizationId))
            .observeOnceWhenFinished(viewLifecycleOwner) { res ->
                if (res.status == Status.LOADING) return@observeOnceWhenFinished
                w.hideLoading()
                dayView = res.data?.body?.dayView?.firstOrNull()
                // An empty answer and a failed one both leave dayView null and show the error.
                if (dayView == null) errorText = "Volné časy se nepodařilo načíst."
                render()
            }
    }

    private fun render() {
        val model = MyDynamicWidgetListModel()
        errorText?.let { model.add(W.baseTextWidget(it)) }
        val day = dayView
        day?.date?.let { model.add(W.detailHeaderWidget(SimpleDateFormat("EEEE d. M. yyyy", Locale("cs", "CZ")).format(it))) }
        day?.pickableCells.orEmpty().forEach { cell ->
            val pick = selected.firstOrNull { it.cell == cell }
            model.add(W.basicButtonWidget().apply {
                title = "${cell.startAt}-${cell.endAt}"
                // A picked cell reads as picked before its availability is checked, and a pickable
                // cell that is not picked has no subtitle.
                subtitle = when {
                    pick != null -> "Vybráno"
                    cell.isPickable == true -> null
                    cell.unavailableReason == ReservationUnavailableReason.OCCUPIED -> "Obsazeno"
                    else -> "Nelze rezervovat"
                }
                hideArrow = cell.isPickable != true
                if (cell.isPickable == true) setOnClickListener {
                    // A second tap removes the pick. day is not null here, because the cells came
                    // from it.
                    if (pick != null) selected.remove(pick) else selected.add(SelectedCell(day!!, cell))
                    render()
                }
            })
        }
        if (selected.isNotEmpty()) {
            model.add(emailWidget)
            model.add(RoundedButtonWidget().apply {
                fillColor = appContext.getThemeColor(R.attr.colorPrimary)
                textColor = appContext.getETColor(R.color.white)
                heightPx = 50.dp
                widthPx = MATCH_PARENT
                roundRadiusPx = 30f.dp
                text = "Rezervovat"
                setOnClickListener { reserve() }
            })
        }
        w.adapter?.updateData(model)
    }

    private fun reserve() {
        // An empty or all-space entry gives a null e-mail; the address is not checked beyond that.
        val email = emailWidget.textValue?.trim()?.takeIf { it.isNotEmpty() }
        // Each pick carries its cell's guid, date, start and end, and the e-mail is the only
        // contact detail set in the draft.
        val picks = selected.map { ReservationPricePreviewSlotPick(it.cell.guid, it.cell.date, it.cell.startAt, it.cell.endAt) }
        val draft = ReservationCreateDraft(venueId, null, picks, ReservationCreateContactSnapshot(null, email, null), null, null)
        w.showLoading()
        ReservationRepository.createReservation(organizationId, body = ReservationCreateReq(draft, null))
            .observeOnceWhenFinished(viewLifecycleOwner) { res ->
                if (res.status == Status.LOADING) return@observeOnceWhenFinished
                w.hideLoading()
                val id = res.data?.body?.reservation?.id
                if (id != null) {
                    navigator?.navigate(ReservationConfirmationFragment.newInstance(id, organizationId, email))
                } else {
                    // A slot taken meanwhile: the day is loaded again without the picks.
                    errorText = "Rezervaci se nepodařilo vytvořit."
                    // Clearing dayView makes showData fetch the day again instead of redrawing the
                    // old cells.
                    dayView = null
                    selected.clear()
                    showData()
                }
            }
    }

    // "m:ss" of the hold's remaining time.
    fun toCountdownText(remainingMillis: Long): String {
        // Example: 125000 ms is 125 s, shown as 2:05; any remainder below a whole second is
        // dropped.
        val seconds = remainingMillis / 1000
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }

    // Moves the list below a bar of the given height over it (none when null).
    fun updateRecyclerTopPadding(barHeight: Int?) {
        val recycler = w.recyclerView ?: return
        // Example: with an original padding of 8 and a bar of 40 the padding becomes 48; a later
        // call with null sets it back to 8.
        val base = recyclerOriginalPaddingTop ?: recycler.paddingTop.also { recyclerOriginalPaddingTop = it }
        recycler.setPadding(recycler.paddingLeft, base + (barHeight ?: 0), recycler.paddingRight, recycler.paddingBottom)
    }

    // Minutes from midnight of "HH:mm[:ss]"; null when the text is no time.
    fun toSortableTimeValue(time: String?): Int? {
        val parts = time?.trim()?.split(":") ?: return null
        val hours = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val minutes = parts.getOrNull(1)?.toIntOrNull() ?: return null
        // Example: "09:30:15" gives 570, since seconds are ignored; "9" on its own gives null.
        return hours * 60 + minutes
    }

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val ARG_DATE = "ARG_DATE"

        fun newInstance(venueId: String, organizationId: String?, date: String) = ReservationTimeSlotsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_VENUE_ID, venueId)
                putString(ARG_ORGANIZATION_ID, organizationId)
                putString(ARG_DATE, date)
            }
        }
    }
}
