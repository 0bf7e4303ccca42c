/*
 * Builds a vertical layout with a five-star bar and a comment field, and sends the chosen stars
 * and the text for one ETGUID to the rating client. The ETGUID is stored in the arguments bundle
 * and the refresh delegate in a field, both by newInstance. The reply is observed once: success
 * makes the delegate reload, and anything else shows a toast.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toast

// Stars and a comment for an item; sent to the rating service, then the opener reloads.
class RatingDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance; when it is null, the rating is still sent but nothing reloads.
     */
    private var delegate: IRefreshDelegate? = null

    companion object {
        private const val ETGUID = "ETGUID"

        fun newInstance(etguid: String, delegate: IRefreshDelegate) = RatingDialogFragment().apply {
            arguments = Bundle().apply { putString(ETGUID, etguid) }
            this.delegate = delegate
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // A step size of 1 keeps ratings whole, so toInt() does not drop a fraction; an untouched
        // bar sends 0.
        val ratingBar = RatingBar(ctx).apply { numStars = 5; stepSize = 1f }
        // The comment is optional; an empty field is sent as an empty string.
        val comment = EditText(ctx).apply { setHint(R.string.rating_comment_hint) }
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // Horizontal padding of 24 dp and 16 dp at the top; the bottom is left at 0.
            setPadding(24.dp, 16.dp, 24.dp, 0)
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(comment)
        }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.rate)
            .setView(layout)
            .setPositiveButton(R.string.send) { _, _ ->
                val delegate = delegate
                // A missing ETGUID argument is sent as an empty string rather than stopping the
                // request.
                CityguideClient.ratingInstance.addRating(arguments?.getString(ETGUID) ?: "", ratingBar.rating.toInt(), comment.text.toString())
                    .observeOnce {
                        // The context was captured before the dialog closed, so the toast does not
                        // need this fragment to be attached.
                        if (it is ApiSuccessResponse) delegate?.refresh() else toast(ctx, ctx.getString(R.string.rating_failed))
                    }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
