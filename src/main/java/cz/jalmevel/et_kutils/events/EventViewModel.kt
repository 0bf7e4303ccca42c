package cz.jalmevel.et_kutils.events

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The event form's state shared with its location picker: the picked position. */
class EventViewModel : ViewModel() {
    val position = MutableLiveData<Location>()
}
