/*
 * Gives dialogs and child fragments one property through which they all reach the screen's shared
 * MpItemsViewModel.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.MpItemsViewModel

// A marketplace screen whose items its dialogs and children filter and reload.
interface MpItemsViewModelInterface {
    val mpItemsViewModel: MpItemsViewModel
}
