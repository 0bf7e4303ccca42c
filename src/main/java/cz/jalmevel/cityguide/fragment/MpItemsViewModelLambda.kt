package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import kotlin.jvm.internal.Lambda

// Creates the list view model, for the user's own items when IS_USER_LIST is set
internal class MpItemsViewModelLambda(private val fragment: MPListFragment) : Lambda<MpItemsViewModel>(0),
    Function0<MpItemsViewModel> {
    /**
     * A missing argument bundle or flag gives the general list, not the user's own items.
     */
    override fun invoke() = MpItemsViewModel(fragment.arguments?.getBoolean("IS_USER_LIST") ?: false)
}
