/*
 * Shows a reservation venue's detail screen as a list of dynamic widgets, with a floating booking
 * button that opens the reservation calendar. showData works as a small state machine over the
 * cached fields. When the organization picker should show and organizations are not loaded, it
 * loads them first. Otherwise it loads the venue detail for the chosen organization, or renders it
 * once it is cached. Each loader calls back into showData or renderModel when finished, and both
 * swipe-to-refresh and an organization pick clear caches to force reloads. The booking button is
 * inflated into the fragment view's coordinator layout after the view exists and is detached again
 * in onDestroyView.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.model.ReservationAvailability
import cz.jalmevel.cityguide.model.ReservationOrganization
import cz.jalmevel.cityguide.model.ReservationPrice
import cz.jalmevel.cityguide.model.ReservationPriceTier
import cz.jalmevel.cityguide.model.ReservationVenueDetail
import cz.jalmevel.cityguide.model.ReservationVenueDetailBody
import cz.jalmevel.cityguide.model.ReservationVenueImage
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationAvailabilityWidget
import cz.jalmevel.cityguide.widget.ReservationPriceWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_gallery.PhotoPagerFragment.Photo
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.text.DecimalFormat
import java.util.Locale

/**
 * Screen state lives in the nullable fields below, where null means not loaded yet and makes
 * showData start a fetch.
 */
class ReservationDetailFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Cached detail response. renderModel shows a message instead of content when it or its venue
     * is null.
     */
    private var detailBody: ReservationVenueDetailBody? = null
    /**
     * Null means not loaded. A failed load stores an empty list instead, so showData moves on to
     * the detail request rather than retrying.
     */
    private var organizations: List<ReservationOrganization>? = null
    /**
     * Organization sent with the detail and calendar requests. It is recomputed on each showData
     * pass and is null whenever the picker is hidden.
     */
    private var organizationId: String? = null
    /**
     * Kept so addBottomButton can skip a second insertion and onDestroyView can detach it.
     */
    private var bottomButtonContainer: View? = null
    private var bottomButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
        // Clearing both caches makes showData rerun the whole chain: organizations first (when the
        // picker applies), then the venue detail.
        w.swipeToRefresh {
            organizations = null
            detailBody = null
            showData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, because addBottomButton looks up the coordinator in view and
        // returns silently when view is null.
        addBottomButton()
    }

    override fun onDestroyView() {
        // Detaches the inflated button and drops both references, so the next view gets a fresh
        // button from addBottomButton.
        bottomButtonContainer?.let { button ->
            (button.parent as? ViewGroup)?.removeView(button)
        }
        bottomButtonContainer = null
        bottomButton = null
        super.onDestroyView()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(0, sectionTitle, true, 0)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // While organizations are still loading the picker gets an empty list. loadOrganizations
        // invalidates the menu when they arrive, which rebuilds this item with the real list.
        ReservationOrganizationPicker.addToolbarItem(this, menu, inflater, organizations.orEmpty()) {
            organizationId = ReservationOrganizationPicker.selectedOrganizationId()
            // Only the detail cache is cleared, so organizations stay loaded and showData
            // refetches just the venue for the newly picked organization.
            detailBody = null
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    override fun showData() {
        super.showData()
        // Gate one: organizations must be loaded before the detail request, because that request
        // depends on the selected organization.
        if (ReservationOrganizationPicker.shouldShow() && organizations == null) {
            renderLoading()
            loadOrganizations()
            return
        }
        // Read on every pass, so a refresh or a pick always sends the picker's current selection.
        // With the picker hidden, null is sent.
        organizationId = if (ReservationOrganizationPicker.shouldShow()) ReservationOrganizationPicker.selectedOrganizationId() else null
        // Gate two: fetch the detail once. Later passes render from the cache without a request.
        if (detailBody == null) {
            renderLoading()
            loadVenueDetail()
            return
        }
        hideLoading()
        renderModel(detailBody)
        w.swipeLayout?.isRefreshing = false
    }

    private fun loadOrganizations() {
        ReservationRepository.reservationMyOrganizations().observeOnceWhenFinished(viewLifecycleOwner) { res ->
            w.swipeLayout?.isRefreshing = res.status == Status.LOADING
            // A loading emission without a body is ignored and rendering waits for a final state.
            // Loading with cached data falls through and is treated as a non-success.
            if (res.status == Status.LOADING && res.data?.body == null) return@observeOnceWhenFinished
            // Any non-success result, or a success without a list, becomes an empty list, so the
            // next showData pass proceeds to the detail.
            organizations = if (res.status == Status.SUCCESS) res.data?.body?.organizationsList ?: emptyList() else emptyList()
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    private fun loadVenueDetail() {
        val venueId = arguments?.getString(ARG_VENUE_ID)
        // A missing or blank id shows an error and sends no request.
        if (venueId.isNullOrBlank()) {
            renderError("Chybí ID rezervacního místa.")
            return
        }
        ReservationRepository.reservationVenueDetail(venueId, organizationId)
            .observeOnceWhenFinished(viewLifecycleOwner) { res ->
                w.swipeLayout?.isRefreshing = res.status == Status.LOADING
                // Unlike the organizations loader, this loader keeps the placeholder visible while
                // waiting.
                if (res.status == Status.LOADING && res.data?.body == null) {
                    renderLoading()
                    return@observeOnceWhenFinished
                }
                // Data from an error response is still stored and rendered. showError only picks
                // the message shown when no venue is present.
                detailBody = res.data?.body
                renderModel(detailBody, res.status == Status.ERROR)
            }
    }

    private fun renderLoading() {
        // The button is disabled while the placeholder is shown, so a tap cannot navigate with a
        // stale or missing venue.
        updateBookingButton(false)
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(W.baseTextWidget("Nacitani detailu rezervace...").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            })
        })
    }

    private fun renderError(message: String) {
        updateBookingButton(false)
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(W.baseTextWidget(message).apply {
                paddingTopPx = getDp(24)
                gravity = Gravity.CENTER
            })
        })
    }

    private fun renderModel(body: ReservationVenueDetailBody?, showError: Boolean = false) {
        // Without a venue no content is built, and renderError also disables the button.
        val venue = body?.reservationVenue ?: run {
            renderError(if (showError) "Nepodařilo se načíst detail rezervace." else "Detail rezervace není k dispozici.")
            return
        }

        // The toolbar title is replaced with the venue name, falling back to the generic section
        // title.
        sectionTitle = venue.name ?: appContext.getString(R.string.reservation)
        (activity as? MainActivity)?.showToolbar(0, sectionTitle, true, 0)

        val model = MyDynamicWidgetListModel()
        // The header is the image whose sortIndex equals the thumbnail's. With no thumbnail this
        // matches the first image with a null sortIndex.
        val mainImageObject = venue.images?.firstOrNull { it.sortIndex == venue.thumbnail?.sortIndex }
        val mainImageUrl = mainImageObject?.url.takeIf { !it.isNullOrBlank() }
        
        // Built once and shared by the header tap and the slider below, so both open the same
        // gallery list.
        val imagesList = buildPhotos(venue.images ?: emptyList())

        mainImageUrl?.let {
            val imageWidget = W.detailImageWidget(it, ImageView.ScaleType.CENTER_CROP)
            if(imagesList.isNotEmpty()) {
                // A header tap opens the gallery at the first built photo, which may not be the
                // header image itself.
                val id = imagesList.firstOrNull()?.id ?: 0L
                imageWidget.setOnClickListener(getOpenGalleryClickListener(imagesList, id))
                imageWidget.accessibilityClickText = getString(R.string.access_show_gallery)
            }
            model.add(imageWidget)
        }

        model.add(TextWidget().apply {
            text = venue.name.orEmpty()
            textSize = getSp(24f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(16)
        })

        model.add(TextWidget().apply {
            text = typeLabel(venue)
            textSize = getSp(16f)
            textColor = getETColor(appContext, R.color.black)
            paddingTopPx = getDp(4)
        })

        // Section order is fixed: price, description, location, image slider, then opening hours.
        // Each section skips itself when it has nothing to show.
        addPriceSection(model, body)
        addDescriptionSection(model, venue)
        addLocationSection(model, venue)
        
        val slideImages = buildSliderItems(imagesList)
        if(slideImages.isNotEmpty()) {
            model.add(W.slideWidget(ArrayList(slideImages)).apply {
                paddingTopPx = getDp(8)
                paddingBottomPx = getDp(12)
                heightPx = getDp(100)
                cornerRadiusPx = getDp(10f)
                spaceBetwenImagesPx = Defaults.paddingRight
            })
        }

        addAvailabilitySection(model, body.reservationAvailabilities)
        // Trailing space at the end of the list, below the last section, where the floating
        // booking button sits.
        model.add(SpaceWidget().apply { heightPx = getDp(120) })
        // Booking needs a venue id, because navigateToCalendar returns without navigating when it
        // is null or blank.
        updateBookingButton(!venue.id.isNullOrBlank())
        w.adapter?.updateData(model)
    }

    private fun addBottomButton() {
        val rootView = view ?: return
        val container = rootView.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout) ?: return
        // An identity check makes repeat calls a no-op while this container already holds the
        // button.
        if (bottomButtonContainer?.parent === container) return

        bottomButtonContainer = LayoutInflater.from(context).inflate(R.layout.layout_saving_button, container, false).apply {
            // The shared layout's summary area is hidden, so only the button shows here.
            findViewById<View>(R.id.reservationBottomSummaryContainer)?.visibility = View.GONE
        }
        bottomButton = bottomButtonContainer?.findViewById(R.id.savingButton)
        bottomButtonContainer?.isFocusable = false
        bottomButtonContainer?.isFocusableInTouchMode = false
        bottomButton?.isFocusable = false
        bottomButton?.isFocusableInTouchMode = false
        container.addView(bottomButtonContainer)
        bottomButton?.setOnClickListener { navigateToCalendar() }
        // The initial state follows the cached detail, so the button is disabled until a venue
        // with an id is rendered.
        updateBookingButton(!detailBody?.reservationVenue?.id.isNullOrBlank())
    }

    private fun updateBookingButton(enabled: Boolean) {
        bottomButton?.text = appContext.getString(R.string.book)
        bottomButton?.isEnabled = enabled
        bottomButton?.isClickable = enabled
        // A disabled button is also dimmed to 45% opacity, on top of isEnabled and isClickable.
        bottomButton?.alpha = if (enabled) 1f else 0.45f
    }

    private fun navigateToCalendar() {
        // Re-checks the id at tap time, because the cached detail can change after the button was
        // enabled.
        val venueId = detailBody?.reservationVenue?.id ?: return
        if (venueId.isBlank()) return
        navigator?.navigate(ReservationCalendarFragment.newInstance(venueId, organizationId))
    }

    private fun addPriceSection(model: MyDynamicWidgetListModel, body: ReservationVenueDetailBody) {
        val venue = body.reservationVenue ?: return
        // With no prices at all, the whole price section is omitted.
        val displayedPrice = resolveDisplayedPrice(body) ?: return
        val priceUnit = resolvePriceUnit(venue, displayedPrice)
        // The unit is computed from the displayed price and reused for the secondary line, so both
        // show the same unit.
        val secondaryPrice = resolveSecondaryPrice(body, displayedPrice, priceUnit)

        model.add(ReservationPriceWidget().apply {
            priceTierText = toDisplayedPriceTierText(body.displayedPriceTier)
            displayedPriceText = displayedPrice.price.toMoney(displayedPrice.currency)
            priceUnitText = priceUnit
            dayLimitText = displayedPrice.maxDayPrice.toDayLimit(displayedPrice.currency)
            secondaryPriceText = secondaryPrice
        })
    }

    private fun addDescriptionSection(model: MyDynamicWidgetListModel, venue: ReservationVenueDetail) {
        model.add(TextWidget().apply {
            text = "Popis"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(16)
        })

        val blocks = venue.textBlocks
        // A JSON string holding only "[]" counts as empty, and no blocks are rendered.
        if (!blocks.isNullOrBlank() && blocks.trim() != "[]") {
            model.addAll(BlockRenderer.getWidgetsFromJson(blocks))
        }
    }

    private fun addLocationSection(model: MyDynamicWidgetListModel, venue: ReservationVenueDetail) {
        // Label priority: the place text, then a generic map label when both coordinates exist,
        // else no section. A place with no coordinates gives a card whose tap does nothing.
        val placeText = venue.location?.place.takeIf { !it.isNullOrBlank() }
            ?: if (venue.location?.latitude != null && venue.location?.longitude != null) "Otevřít v mapě" else null
        placeText?.let {
            model.add(TextWidget().apply {
                text = "Poloha"
                textSize = getSp(20f)
                typeface = Typeface.BOLD
                paddingTopPx = getDp(16)
            })

            model.add(CardContentWidget().apply {
                isFirst = true
                isLast = true
                title = it
                icon = Icon("assets://interaktivni_mapa")
                setOnClickListener {
                    val latitude = venue.location?.latitude
                    val longitude = venue.location?.longitude
                    if (latitude != null && longitude != null) {
                        startActivity(IntentUtils.showOnMap(latitude, longitude, venue.name ?: ""))
                    }
                }
            })

            model.add(SpaceWidget().apply { heightPx = getDp(16) })
        }
    }

    private fun addAvailabilitySection(
        model: MyDynamicWidgetListModel,
        rows: List<ReservationAvailability>?
    ) {
        val availabilityRows = buildAvailabilityRows(rows)
        if (availabilityRows.isNotEmpty()) {
            model.add(TextWidget().apply {
                text = "Otevírací doba"
                textSize = getSp(20f)
                typeface = Typeface.BOLD
                paddingTopPx = getDp(16)
            })

            model.add(ReservationAvailabilityWidget().apply {
                setRows(availabilityRows.map {
                    ReservationAvailabilityWidget.Row(it.label, it.value)
                })
            })

            model.add(SpaceWidget().apply { heightPx = getDp(24) })
        }
    }

    private fun buildPhotos(images: List<ReservationVenueImage>): ArrayList<Photo> {
        val photos = ArrayList<Photo>()
        // Sorted by sortIndex with nulls last. Images without a URL are skipped but still use up
        // an index, so ids can have gaps: URLs [a, null, b] give ids 0 and 2.
        images.sortedBy { it.sortIndex ?: Int.MAX_VALUE }.forEachIndexed { index, image ->
            val url = image.url ?: return@forEachIndexed
            photos.add(Photo().apply {
                id = index.toLong()
                this.url = url
            })
        }
        return photos
    }

    private fun buildSliderItems(photos: ArrayList<Photo>): List<SlideWidget.SliderItem> {
        val sliderItems = ArrayList<SlideWidget.SliderItem>()
        // Each slide opens the gallery at its own photo id, falling back to its position when the
        // id is null.
        for (i in 0 until photos.size) {
            sliderItems.add(
                SlideWidget.SliderItem(
                    null,
                    null,
                    null,
                    photos[i].url,
                    null,
                    getOpenGalleryClickListener(photos, photos[i].id ?: i.toLong())
                )
            )
        }
        return sliderItems
    }

    private fun getOpenGalleryClickListener(
        photos: ArrayList<Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        return View.OnClickListener {
            // With no photos the tap is ignored and the toolbar stays visible.
            if (photos.isEmpty()) return@OnClickListener
            (activity as? MainActivity)?.hideToolbar()
            // Replaces the main container and adds the transaction to the back stack, so Back
            // returns here. The transaction still commits if state was already saved.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container,
                    PhotoPagerFragment.newInstance(photos, selectedPhotoId, true),
                    "PhotoPagerFragment"
                )
                ?.commitAllowingStateLoss()
        }
    }

    private fun toDisplayedPriceTierText(tier: ReservationPriceTier?): String? {
        // Any tier other than ORGANIZATION, including null, uses its own text.
        if (tier != ReservationPriceTier.ORGANIZATION) return tier?.text
        // Falls back to the picker's selection when the field is blank, for example before the
        // first showData pass sets it.
        val selectedOrganizationId = organizationId.takeIf { !it.isNullOrBlank() }
            ?: ReservationOrganizationPicker.selectedOrganizationId()
        // Shows the selected organization's name, or the tier text when no organization matches or
        // the name is blank.
        return organizations
            ?.firstOrNull { it.id == selectedOrganizationId }
            ?.name
            .takeIf { !it.isNullOrBlank() }
            ?: tier?.text
    }

    private fun resolveDisplayedPrice(body: ReservationVenueDetailBody): ReservationPrice? {
        // Uses the first price whose parsed tier equals the displayed tier, then the first price
        // in the list, then null.
        return body.reservationPrices
            ?.firstOrNull { ReservationPriceTier.fromApiValue(it.tier) == body.displayedPriceTier }
            ?: body.reservationPrices?.firstOrNull()
    }

    private fun resolveSecondaryPrice(
        body: ReservationVenueDetailBody,
        displayedPrice: ReservationPrice?,
        priceUnit: String
    ): String? {
        // The secondary price is the first other price with an amount. For example, with prices
        // [public 100, resident 80], resident displayed and 60-minute steps, the line is
        // "Veřejnostní cena: 100 Kč / 60 min".
        val secondaryPrice = body.reservationPrices
            ?.firstOrNull { it.id != displayedPrice?.id && it.price != null }
            ?: return null
        return "${toTierLabel(secondaryPrice.tier)}: ${secondaryPrice.price.toMoney(secondaryPrice.currency)}$priceUnit"
    }

    private fun resolvePriceUnit(venue: ReservationVenueDetail, displayedPrice: ReservationPrice?): String {
        val stepMinutes = venue.reservationRule?.stepMinutes
        // Multi-day booking with a positive day cap shows a per-day unit. Otherwise a positive
        // step gives minutes, for example 30 → " / 30 min". Otherwise there is no unit.
        if (venue.reservationRule?.allowMultiDay == true && (displayedPrice?.maxDayPrice ?: 0.0) > 0.0) {
            return " / den"
        }
        if (stepMinutes != null && stepMinutes > 0) {
            return " / $stepMinutes min"
        }
        return ""
    }

    private fun buildAvailabilityRows(rows: List<ReservationAvailability>?): List<AvailabilityRow> {
        // All seven weekday labels are pre-seeded, so days without rows still appear as closed.
        // The linked map keeps Monday-to-Sunday order and appends date labels after them.
        val grouped = linkedMapOf<String, MutableList<String>>()
        for (day in 0..6) {
            grouped[toWeekdayLabel(day)] = mutableListOf()
        }

        // Rows are ordered by weekday, then by specific date, then by start time as text, with
        // missing keys sorting last.
        rows.orEmpty()
            .sortedWith(
                compareBy<ReservationAvailability>(
                    { it.dayOfWeek ?: Int.MAX_VALUE },
                    { it.specificDate?.time ?: Long.MAX_VALUE },
                    { it.timeFrom.orEmpty() }
                )
            )
            .forEach { row ->
            val label = row.specificDate?.let { date ->
                date.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)
            } ?: row.dayOfWeek?.let { day -> toWeekdayLabel(day) } ?: return@forEach
            val timeFrom = row.timeFrom?.takeIf { it.isNotBlank() }?.toHourMinute()
            val timeTo = row.timeTo?.takeIf { it.isNotBlank() }?.toHourMinute()
            // A row missing either bound counts as closed.
            val line = if (timeFrom == null || timeTo == null) "Zavřeno" else "$timeFrom - $timeTo"
            grouped.getOrPut(label) { mutableListOf() }.add(line)
        }

        // Per label, open intervals are deduplicated and joined, and the closed marker wins only
        // when no interval is open. For example, Monday rows 08:00–12:00, closed, and 08:00–12:00
        // give "08:00 - 12:00".
        return grouped.entries.map { (label, lines) ->
            val openLines = lines.filterNot { it == "Zavřeno" }
            AvailabilityRow(
                label = label,
                value = when {
                    openLines.isNotEmpty() -> openLines.distinct().joinToString(", ")
                    else -> "Zavřeno"
                }
            )
        }
    }

    private fun typeLabel(venue: ReservationVenueDetail): String = when (venue.venueType) {
        ReservationVenueType.SPORTS -> "Sportoviště"
        ReservationVenueType.CULTURAL -> "Kulturní"
        ReservationVenueType.UNKNOWN, null -> "Ostatní"
    }

    private fun toTierLabel(tier: String?): String {
        // Known tiers are matched case-insensitively. Any other value is shown with its first
        // letter capitalized, and null shows a generic label.
        return when (tier?.trim()?.lowercase()) {
            "public" -> "Veřejnostní cena"
            "resident" -> "Rezidentská cena"
            else -> tier?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() } ?: "Cena"
        }
    }

    private fun Double?.toMoney(currency: String?): String? {
        val value = this ?: return null
        // Up to two decimals and grouping digits, using the default locale's symbols: in an
        // English locale 1234.5 formats as "1,234.5".
        val formatter = DecimalFormat("#,##0.##")
        // After trimming and uppercasing, CZK, null or blank becomes "Kč". Any other code is shown
        // exactly as received.
        val normalizedCurrency = currency?.trim()?.uppercase().let { symbol ->
            when (symbol) {
                "CZK", null, "" -> "Kč"
                else -> currency
            }
        }
        return "${formatter.format(value)} $normalizedCurrency"
    }

    private fun Double?.toDayLimit(currency: String?): String? {
        val value = this ?: return null
        // A zero or negative cap means no day limit and gives no line.
        if (value <= 0) return null
        return "Limit dne ${value.toMoney(currency)}"
    }

    /**
     * 0 to 6 map Monday through Sunday, 7 is also Sunday, and any other value gets a generic
     * label.
     */
    private fun toWeekdayLabel(day: Int?): String = when (day) {
        0 -> "Pondělí"
        1 -> "Úterý"
        2 -> "Středa"
        3 -> "Čtvrtek"
        4 -> "Pátek"
        5 -> "Sobota"
        6, 7 -> "Neděle"
        else -> "Den"
    }

    private fun String.toHourMinute(): String {
        val parts = split(":")
        // Drops seconds, so "08:30:00" becomes "08:30". Text without a colon is returned
        // unchanged.
        return if (parts.size >= 2) "${parts[0]}:${parts[1]}" else this
    }

    private fun fallbackImageUrl(venue: ReservationVenueDetail): String {
        return venue.thumbnail?.url.takeIf { !it.isNullOrBlank() } ?: when (venue.venueType) {
            ReservationVenueType.SPORTS -> "https://picsum.photos/id/1040/1200/700"
            ReservationVenueType.CULTURAL -> "https://picsum.photos/id/1060/1200/700"
            ReservationVenueType.UNKNOWN, null -> "https://picsum.photos/id/1025/1200/700"
        }
    }

    private data class AvailabilityRow(
        val label: String,
        val value: String
    )

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"

        /**
         * The venue id travels in arguments, where loadVenueDetail reads it back.
         */
        fun newInstance(venueId: String): ReservationDetailFragment {
            return ReservationDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_VENUE_ID, venueId)
                }
            }
        }
    }
}
