/*
 * Shows the reservable venues as a list of cards, fetching them through ReservationRepository and
 * caching the result in venues so later showData calls re-render without a new request.
 * Swipe-to-refresh clears that cache and calls showData, which shows a loading text and starts
 * loadVenues. The response observer stores the body and renders cards, an error text or an
 * empty-list text. Each venue is turned into a VenuePresentation before its widget is built, and
 * both of its click targets open the venue detail by id.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationVenue
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationVenueWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.util.Locale

class ReservationListFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Null means not loaded yet or a refresh was requested, and it makes showData fetch. An empty
     * list is cached like any other result and does not trigger a refetch.
     */
    private var venues: List<ReservationVenue>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
        w.swipeToRefresh {
            // Clearing the cache first makes showData go to loadVenues instead of re-rendering the
            // old list.
            venues = null
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.let { mainActivity ->
            mainActivity.showToolbar(
                title = sectionTitle,
                showBackButton = true
            )
            mainActivity.handleBottomNavigation(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // mutate() keeps the tint from changing other users of the same drawable resource. If the
        // drawable cannot be loaded, no menu item is added.
        val accountIcon =
            ContextCompat.getDrawable(requireContext(), R.drawable.bookmark_multiple)?.mutate() ?: return

        accountIcon.setTint(appContext.getThemeColor(R.attr.toolbarMenuItemTint))

        createMenuItem(
            title = "Moje rezervace",
            icon = accountIcon,
            contentDescription = "Moje rezervace"
        ) {
            navigator?.navigate(ReservationMyListFragment.newInstance())
        }
    }

    override fun showData() {
        super.showData()

        if (venues == null) {
            renderLoading()
            loadVenues()
            return
        }

        hideLoading()
        renderModel(venues, showError = false)
        // Stops any refresh spinner left running when the cached list is rendered.
        w.swipeLayout?.isRefreshing = false
    }

    private fun loadVenues() {
        val request = ReservationRepository.reservationVenues()
        // The callback mirrors a LOADING status onto the swipe spinner. A LOADING response without
        // a body keeps the loading text, while a LOADING response that already carries a body is
        // stored and rendered like a finished one.
        request.observeOnceWhenFinished(viewLifecycleOwner) { response ->
            val isRefreshInProgress = response.status == Status.LOADING
            w.swipeLayout?.isRefreshing = isRefreshInProgress

            if (response.status == Status.LOADING && response.data?.body == null) {
                renderLoading()
                return@observeOnceWhenFinished
            }

            val loadedVenues = response.data?.body
            // The cache is overwritten even on ERROR. An error with no body leaves venues null, so
            // the next showData fetches again.
            venues = loadedVenues
            // The error text only appears when the list is null or empty. An ERROR response that
            // still has data shows that data.
            renderModel(loadedVenues, showError = response.status == Status.ERROR)
        }
    }

    private fun renderLoading() {
        // Without an adapter nothing is rendered, and the call does nothing.
        val adapter = w.adapter ?: return
        val dynamicModel = MyDynamicWidgetListModel().apply {
            add(
                W.baseTextWidget("Nacitani rezervaci...").apply {
                    setPaddingTopPx(getDp(32))
                    setGravity(Gravity.CENTER)
                },
            )
        }
        adapter.updateData(dynamicModel)
    }

    private fun renderModel(venues: List<ReservationVenue>?, showError: Boolean) {
        val adapter = w.adapter ?: return

        val dynamicModel = MyDynamicWidgetListModel().apply {
            // The error check must stay ahead of the empty check, or a failed load would show the
            // "no venues" text.
            if (showError && venues.isNullOrEmpty()) {
                add(
                    W.baseTextWidget("Nepodarilo se nacist rezervacni mista.").apply {
                        setPaddingTopPx(getDp(24))
                        setGravity(Gravity.CENTER)
                    },
                )
                return@apply
            }

            if (venues.isNullOrEmpty()) {
                add(
                    W.baseTextWidget("Nejsou dostupna zadna rezervacni mista.").apply {
                        setPaddingTopPx(getDp(24))
                        setGravity(Gravity.CENTER)
                    },
                )
                return@apply
            }

            venues.forEach { venue ->
                val presentation = venue.toPresentation()
                // widgetId comes from the id's hashCode, or -1 when the id is null, so all venues
                // without an id share one widgetId.
                add(
                    ReservationVenueWidget(
                        widgetId = venue.id?.hashCode()?.toLong() ?: -1L,
                    ).apply {
                        setTitleText(presentation.title)
                        setSubtitleText(presentation.subtitle.orEmpty())
                        setDescriptionText(presentation.description.orEmpty())
                        setPriceText(presentation.price.orEmpty())
                        setPriceUnitText(presentation.priceUnit.orEmpty())
                        setImageUrl(presentation.imageUrl)
                        setPaddingBottomPx(getDp(16))
                        setOnCardClick {
                            // A venue without an id ignores clicks instead of navigating.
                            val venueId = venue.id ?: return@setOnCardClick
                            navigator?.navigate(ReservationDetailFragment.newInstance(venueId))
                        }
                        setOnDetailClick {
                            val venueId = venue.id ?: return@setOnDetailClick
                            navigator?.navigate(ReservationDetailFragment.newInstance(venueId))
                        }
                    },
                )
            }
        }

        adapter.updateData(dynamicModel)
    }

    private fun ReservationVenue.toPresentation(): VenuePresentation {
        val typeLabel = venueType.toVenueTypeLabel()
        val statusLabel = status.toVenueStatusLabel()

        // A null or blank name falls back to a fixed title. A missing thumbnail gives an empty
        // imageUrl. The null description and price fields become empty strings when renderModel
        // sets them on the widget.
        return VenuePresentation(
            title = name?.takeIf { it.isNotBlank() } ?: "Bez n\u00e1zvu",
            subtitle = typeLabel,
            description = null,
            price = null,
            priceUnit = null,
            imageUrl = thumbnail?.url.orEmpty(),
        )
    }

    /**
     * UNKNOWN and a null type both leave the subtitle null.
     */
    private fun ReservationVenueType?.toVenueTypeLabel(): String? {
        return when (this) {
            ReservationVenueType.SPORTS -> "Sportovi\u0161t\u011b"
            ReservationVenueType.CULTURAL -> "Kulturn\u00ed"
            ReservationVenueType.UNKNOWN -> null
            null -> null
        }
    }

    private fun String?.toVenueStatusLabel(): String? {
        // Matching uses a trimmed, root-locale lowercase copy. Null input ends up in the else
        // branch and returns null, and a whitespace-only string maps to null. Any other value is
        // returned untrimmed with only its first character title-cased, for example "pending"
        // becomes "Pending", while " x" stays " x" because a space is not lowercase.
        return when (this?.trim()?.lowercase(Locale.ROOT)) {
            "active" -> "Aktivn\u00ed"
            "inactive" -> "Neaktivn\u00ed"
            "" -> null
            else -> this?.replaceFirstChar { first ->
                if (first.isLowerCase()) {
                    first.titlecase(Locale.ROOT)
                } else {
                    first.toString()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the display strings for one venue card, so the mapping rules stay apart from widget
     * building.
     */
    private data class VenuePresentation(
        val title: String,
        val subtitle: String?,
        val description: String?,
        val price: String?,
        val priceUnit: String?,
        val imageUrl: String,
    )
}
