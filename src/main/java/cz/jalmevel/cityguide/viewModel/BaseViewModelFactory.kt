/*
 * Lets ViewModelProvider create a view model through a lambda; modelClass is ignored and the
 * result is cast unchecked.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// Makes a view model with constructor arguments: the creator builds it.
class BaseViewModelFactory<T : ViewModel>(val creator: () -> T) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
