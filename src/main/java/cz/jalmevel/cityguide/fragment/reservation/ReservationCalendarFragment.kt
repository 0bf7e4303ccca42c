package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.et_kutils.appContext

// The venue's booking calendar, opened by "Rezervovat" for the venue and the chosen price list.
class ReservationCalendarFragment : BaseDynamicWidgetFragmentV2(false) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
    }

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"

        fun newInstance(venueId: String, organizationId: String?) = ReservationCalendarFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_VENUE_ID, venueId)
                putString(ARG_ORGANIZATION_ID, organizationId)
            }
        }
    }
}
