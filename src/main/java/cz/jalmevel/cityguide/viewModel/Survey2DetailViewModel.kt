/*
 * Holds the Survey2 that a screen shows as observable data, kept across configuration changes.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.et_kutils.tickets.Survey2

// The survey a Survey2Fragment shows; its location check posts the unlocked survey here.
class Survey2DetailViewModel : ViewModel() {
    val survey2 = MutableLiveData<Survey2>()
}
