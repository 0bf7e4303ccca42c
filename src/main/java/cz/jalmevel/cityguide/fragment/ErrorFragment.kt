/*
 * Creates its view in code as one centered TextView showing the unavailable-content text, with 24
 * dp padding on every side. It has no arguments and no state.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp

// Stands in the container when a screen cannot be made, so it is never left empty.
class ErrorFragment : BaseFragment() {

    companion object {
        fun newInstance() = ErrorFragment()
    }

    /**
     * No layout is inflated; the inflater only supplies the context.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(R.string.unavailable_content)
            gravity = Gravity.CENTER
            setPadding(24.dp, 24.dp, 24.dp, 24.dp)
        }
}
