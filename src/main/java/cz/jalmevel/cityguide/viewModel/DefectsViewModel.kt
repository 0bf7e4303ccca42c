/*
 * Holds one observable Mapbox Point position shared through this view model.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mapbox.geojson.Point

class DefectsViewModel : ViewModel() {
    var position = MutableLiveData<Point>()
}
