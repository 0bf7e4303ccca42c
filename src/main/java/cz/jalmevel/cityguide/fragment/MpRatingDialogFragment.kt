/*
 * Shows a five-star bar in an alert dialog and sends the chosen whole-star count for one item to
 * the marketplace client. The item id travels in the arguments bundle, while the refresh delegate
 * is handed over in newInstance and kept in a field. The reply is observed once: success asks the
 * delegate to reload, and anything else shows a toast.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MpRatingReq
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toast

// Stars for a marketplace item; sent to the marketplace, then the opener reloads.
class MpRatingDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance; when it is null, a successful rating is still sent but nothing
     * reloads.
     */
    private var delegate: IMpRefreshDelegate? = null

    companion object {
        private const val ITEM_ID = "ITEM_ID"

        fun newInstance(itemId: Long, delegate: IMpRefreshDelegate) = MpRatingDialogFragment().apply {
            arguments = Bundle().apply { putLong(ITEM_ID, itemId) }
            this.delegate = delegate
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // A step size of 1 keeps the rating whole, so the later toInt() does not truncate it: 3.0
        // stars is sent as 3.
        val ratingBar = RatingBar(ctx).apply { numStars = 5; stepSize = 1f }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.rate)
            .setView(ratingBar)
            .setPositiveButton(R.string.send) { _, _ ->
                val delegate = delegate
                // The item id comes from the arguments, so requireArguments() throws if the dialog
                // was built without newInstance.
                CityguideClient.mpInstance.addMpRating(MpRatingReq(requireArguments().getLong(ITEM_ID), ratingBar.rating.toInt()))
                    .observeOnce {
                        // The context was captured before the dialog closed, so the failure toast
                        // does not depend on this fragment still being attached.
                        if (it is ApiSuccessResponse) delegate?.refresh() else toast(ctx, ctx.getString(R.string.rating_failed))
                    }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
