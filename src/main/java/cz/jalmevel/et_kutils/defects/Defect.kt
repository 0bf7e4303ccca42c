package cz.jalmevel.et_kutils.defects

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.Serializable

/** A reported defect, handed to the defect screen. */
class Defect : Serializable

/** The defect form's state shared with its location picker: the picked position. */
class DefectViewModel : ViewModel() {
    val position = MutableLiveData<Location>()
}
