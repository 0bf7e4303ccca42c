/*
 * Two observable form fields feed one derived flag, and the form's send button follows that flag.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

// The Ticketing Profi sign-in form: the button is enabled once both fields are filled.
class TicketProfiLoginVIewModel : ViewModel() {
    val login = MutableLiveData<String>()
    val password = MutableLiveData<String>()

    val sendButtonEnable = MediatorLiveData<Boolean>().apply {
        // Runs on every change of either field. Text made only of whitespace counts as empty, so "
        // " keeps the flag false.
        val update = { value = !login.value.isNullOrBlank() && !password.value.isNullOrBlank() }
        addSource(login) { update() }
        addSource(password) { update() }
    }
}
