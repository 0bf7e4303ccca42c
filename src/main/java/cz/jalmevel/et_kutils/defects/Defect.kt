package cz.jalmevel.et_kutils.defects

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.Serializable

/** A reported defect, as the report service lists a user's reports; handed to the defect screen. */
class Defect(
    var id: Long = 0, var name: String? = null, var desc: String? = null, var address: String? = null,
    var category: String? = null, var time: String? = null
) : Serializable

/** The defect form's state shared with its location picker: the picked position. */
class DefectViewModel : ViewModel() {
    val position = MutableLiveData<Location>()
}
