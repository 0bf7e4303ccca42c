package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.Lambda

// Opens the filter dialog of the list
internal class CreateOptionsMenuFilterLambda(private val fragment: MPListFragment) : Lambda<Unit>(0),
    Function0<Unit> {
    /**
     * Only forwards to the fragment's filter dialog.
     */
    override fun invoke() = fragment.showFilterDialog()
}
